-- Stand-in for the company's ASMX web service (mservice.asmx), which can't be had here:
-- its methods. Each starts with a header line "-- @MethodName rows|row|value" followed by its
-- SQL statement(s), separated by ";" and run in order in one transaction. ":param" is bound
-- to the request element of that name (NULL if the request lacks it). The reply comes from the
-- last statement that gives a result set: rows = every row, row = the first row's columns,
-- value = the first column of the first row. Column aliases are the element names the app
-- reads (their case is kept as written). A write that must say what happened can select from
-- OLD TABLE (DELETE ...) / FINAL TABLE (UPDATE|INSERT|MERGE ...).

-- ===================================================================== dashboard (Menu)

-- Menu: the dashboard counters for the personnel code (tekn) and user number (kno).
-- @Sayilar row
SELECT
    (SELECT COUNT(*) FROM servisler  WHERE tekn = :tekn AND NOT kapali)           AS Acikservislerim,
    (SELECT COUNT(*) FROM gorusmeler WHERE gorusen = :tekn AND NOT kapali)        AS Acikgorusmelerim,
    (SELECT COUNT(*) FROM teklifler  WHERE hazirlayan = :tekn AND NOT kapali)     AS Aciktekliflerim,
    (SELECT COUNT(*) FROM siparisler WHERE sipalan = :tekn AND NOT kapali)        AS Aciksiparislerim,
    (SELECT COUNT(*) FROM mesajlar   WHERE kimekno = :kno AND NOT okundu)         AS Okunmamismesajlarim,
    (SELECT COUNT(*) FROM gorevler   WHERE galan = :tekn AND NOT kapali)          AS Acikgorevlerim,
    (SELECT COUNT(*) FROM sistem_mesajlari WHERE pkodu = :tekn)                   AS SistemMesajlarim;

-- Menu: the user's shortcuts, oldest first.
-- @Dashboard rows
SELECT scicon AS Scicon, scname AS Scname, sclink AS Sclink
FROM kisayollar WHERE kadi = :kadi ORDER BY id;

-- KisayolEkle: add (or refresh) a shortcut; "I" when it is stored.
-- @KisayolEkle value
SELECT CASE WHEN COUNT(*) > 0 THEN 'I' ELSE 'X' END
FROM FINAL TABLE (MERGE INTO kisayollar (kadi, scname, sclink, scicon) KEY (kadi, scname)
                  VALUES (:kadi, :scname, :sclink, :scicon));

-- KisayolEkle: delete the user's shortcut by title; "D" when one was deleted.
-- @KisayolSil value
SELECT CASE WHEN COUNT(*) > 0 THEN 'D' ELSE 'Kısayol Bulunamadı' END
FROM OLD TABLE (DELETE FROM kisayollar WHERE kadi = :kadi AND scname = :scname);

-- Temalar: store the theme code; answers the stored code, or an error text (4+ characters,
-- which the app takes as "no theme") when the user is unknown.
-- @TemaGuncelle value
SELECT COALESCE(MAX(tema), 'Kullanıcı Bulunamadı')
FROM FINAL TABLE (UPDATE kullanicilar SET tema = :tema WHERE kadi = :kullaniciadi);

-- SifreDegistir: change the password only when the old one matches; answers the new password
-- on success (what the app compares with), otherwise the error text it shows.
-- @SifreDegistir value
SELECT CASE WHEN COUNT(*) > 0 THEN CAST(:yenisifre AS VARCHAR) ELSE 'Eski Şifre Hatalı' END
FROM FINAL TABLE (UPDATE kullanicilar SET sifre = :yenisifre
                  WHERE kadi = :kullaniciadi AND sifre = :eskisifre);

-- ===================================================================== customer search pickers (Musteriler)

-- UlkeListesi: the countries starting with the typed filter (NULL or empty lists all).
-- @UlkeListele rows
SELECT DISTINCT ulke AS Ulke FROM yerler
WHERE ulke LIKE CONCAT(:ulke, '%') ORDER BY ulke;

-- SehirListesi: the cities of the chosen country, by the typed filter.
-- @SehirListele rows
SELECT DISTINCT sehir AS Sehir FROM yerler
WHERE ulke = :ulke AND sehir LIKE CONCAT(:sehir, '%') ORDER BY sehir;

-- IlceListesi: the districts of the chosen city, by the typed filter.
-- @IlceListele rows
SELECT DISTINCT ilce AS Ilce FROM yerler
WHERE ulke = :ulke AND sehir = :sehir AND ilce LIKE CONCAT(:ilce, '%') ORDER BY ilce;

-- SemtListesi: the neighbourhoods of the chosen district, by the typed filter.
-- @SemtListele rows
SELECT semt AS Semt FROM yerler
WHERE ulke = :ulke AND sehir = :sehir AND ilce = :ilce AND semt LIKE CONCAT(:semt, '%') ORDER BY semt;

-- ===================================================================== messages (MesajListesi, MesajDetayi)

-- MesajListesi: the first "son" unread messages to the user number; Sayi is how many are unread.
-- @OkunmamisMesajlarim rows
SELECT COUNT(*) OVER () AS Sayi, msgid AS Msgid, FORMATDATETIME(tarih, 'dd.MM.yyyy HH:mm') AS Tarih,
       kimdenkno AS Kimdenkno, kimden AS Kimden, kime AS Kime, msgtxt AS Msgtxt
FROM mesajlar WHERE kimekno = :kimekno AND NOT okundu ORDER BY msgid
FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- MesajDetayi: mark the message read; "Mesaj Okundu" when there was one.
-- @OkunduIsaretle value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Mesaj Okundu' ELSE 'Mesaj Bulunamadı' END
FROM FINAL TABLE (UPDATE mesajlar SET okundu = TRUE WHERE msgid = :msgid);

-- MesajDetayi: store a message (the reply); answers the new message's id.
-- @MesajKaydet value
SELECT msgid FROM FINAL TABLE (INSERT INTO mesajlar (kimdenkno, kimden, kimekno, kime, msgtxt)
                               VALUES (:kimdenkno, :kimden, :kimekno, :kime, :msgtxt));

-- ===================================================================== exchange rates (DovizKurlariListesi)

-- DovizKurlariListesi: every currency code with its rate.
-- @DovizKurlariListele rows
SELECT dovkod AS Dovkod, dovkur AS Dovkur FROM doviz_kurlari ORDER BY dovkod;

-- ===================================================================== signatures (MusteriImza, TeknisyenImza)

-- MusteriImza: store the customer's signature on the slip; answers the slip number (afis) it
-- was stored under, or an error text when there is no such slip.
-- @MusteriImzaKaydet value
SELECT COALESCE(MAX(afis), 'Servis Fişi Bulunamadı')
FROM FINAL TABLE (UPDATE servisler SET musteriimza = :imza WHERE afis = :afis);

-- TeknisyenImza: store the technician's signature; answers the technician code, or an error
-- text when the code is unknown.
-- @TeknisyenImzaKaydet value
SELECT COALESCE(MAX(tekn), 'Teknisyen Bulunamadı')
FROM FINAL TABLE (UPDATE teknisyenler SET imza = :imza WHERE tekn = :tekn);

-- ===================================================================== shared: firms, persons, devices, stock, depots
-- Search filters: a missing or empty filter, or a picker's "Tüm ..." label, matches everything;
-- codes match from their start, names and addresses anywhere.

-- BulunanMusteriler (ckp K), BulunanAdayMusteriler (ckp P) and the firm pickers of the new
-- service slip, order and waybill: the first "son" firm cards of that kind.
-- @MusteriListele rows
SELECT COUNT(*) OVER () AS Sayi, kodu AS Kodu, firma AS Firma, adres AS Adres, telefon AS Telefon
FROM firmalar
WHERE (COALESCE(:ckp, '') = '' OR ckp = :ckp)
  AND kodu LIKE CONCAT(:kodu, '%')
  AND UPPER(firma) LIKE UPPER(CONCAT('%', :firma, '%'))
  AND UPPER(adres) LIKE UPPER(CONCAT('%', :adres, '%'))
  AND (COALESCE(:ulke, '') IN ('', 'Tüm Ülkeler') OR ulke = :ulke)
  AND (COALESCE(:sehir, '') IN ('', 'Tüm Şehirler') OR sehir = :sehir)
  AND (COALESCE(:ilce, '') IN ('', 'Tüm İlçeler') OR ilce = :ilce)
  AND (COALESCE(:semt, '') IN ('', 'Tüm Semtler') OR semt = :semt)
ORDER BY kodu FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- BulunanTumFirmalar, CariEkstreBulunanTumFirmalar, YeniTeklifEkleBulunanTumFirmalar: every
-- firm card, customers and prospects alike.
-- @TumFirmalariListele rows
SELECT COUNT(*) OVER () AS Sayi, kodu AS Kodu, firma AS Firma, adres AS Adres, telefon AS Telefon
FROM firmalar
WHERE kodu LIKE CONCAT(:kodu, '%')
  AND UPPER(firma) LIKE UPPER(CONCAT('%', :firma, '%'))
  AND UPPER(adres) LIKE UPPER(CONCAT('%', :adres, '%'))
  AND (COALESCE(:ulke, '') IN ('', 'Tüm Ülkeler') OR ulke = :ulke)
  AND (COALESCE(:sehir, '') IN ('', 'Tüm Şehirler') OR sehir = :sehir)
  AND (COALESCE(:ilce, '') IN ('', 'Tüm İlçeler') OR ilce = :ilce)
  AND (COALESCE(:semt, '') IN ('', 'Tüm Semtler') OR semt = :semt)
ORDER BY kodu FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- BulunanKisiler and the person pickers: persons by name ("firma") and by their firm
-- ("ustkodu": the firm's code, or part of its name), with the firm's place.
-- Firma is the person's name, UstKodu the firm's code.
-- @KisiListele rows
SELECT COUNT(*) OVER () AS Sayi, k.kodu AS Firma, k.ustkodu AS UstKodu, k.telefon AS Telefon,
       k.ceptel AS Ceptel
FROM kisiler k JOIN firmalar f ON f.kodu = k.ustkodu
WHERE UPPER(k.kodu) LIKE UPPER(CONCAT('%', :firma, '%'))
  AND (COALESCE(:ustkodu, '') = '' OR k.ustkodu = :ustkodu
       OR UPPER(f.firma) LIKE UPPER(CONCAT('%', :ustkodu, '%')))
  AND (COALESCE(:ulke, '') IN ('', 'Tüm Ülkeler') OR f.ulke = :ulke)
  AND (COALESCE(:sehir, '') IN ('', 'Tüm Şehirler') OR f.sehir = :sehir)
  AND (COALESCE(:ilce, '') IN ('', 'Tüm İlçeler') OR f.ilce = :ilce)
  AND (COALESCE(:semt, '') IN ('', 'Tüm Semtler') OR f.semt = :semt)
ORDER BY k.kodu FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- BulunanCihazlar, ServisBulunanCihazlar: devices by firm code, firm name, system and serial
-- number, brand and model; "filter" (the list's search text) matches any of them.
-- @CihazListele rows
SELECT COUNT(*) OVER () AS Sayi, c.kodu AS Kodu, f.firma AS Firma, c.sisno AS Sisno,
       c.serino AS Serino, c.marka AS Marka, c.model AS Model
FROM cihazlar c JOIN firmalar f ON f.kodu = c.kodu
WHERE c.kodu LIKE CONCAT(:kodu, '%')
  AND UPPER(f.firma) LIKE UPPER(CONCAT('%', :firma, '%'))
  AND c.sisno LIKE CONCAT(:sisno, '%')
  AND c.serino LIKE CONCAT(:serino, '%')
  AND UPPER(c.marka) LIKE UPPER(CONCAT(:marka, '%'))
  AND UPPER(c.model) LIKE UPPER(CONCAT(:model, '%'))
  AND UPPER(CONCAT_WS(' ', c.kodu, f.firma, c.sisno, c.serino, c.marka, c.model))
      LIKE UPPER(CONCAT('%', :filter, '%'))
ORDER BY c.kodu, c.sisno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- The stock pickers and StokBulunanStoklar: stock cards whose code starts with "stokkod" (and
-- whose name holds "stokadi"), with their total balance over every depot.
-- @BulunanStoklariListele rows
SELECT COUNT(*) OVER () AS Sayi, s.stokkod AS Stokkod, s.stokadi AS Stokadi,
       COALESCE((SELECT SUM(b.bakiye) FROM depo_bakiyeleri b WHERE b.stokkod = s.stokkod), 0) AS Bakiye,
       s.birim AS Birim, s.satfiyat AS Satfiyat, s.satpcns AS Satpcns,
       COALESCE((SELECT d.dovkur FROM doviz_kurlari d WHERE d.dovkod = s.satpcns), 1) AS Dovkur,
       s.kdv AS Kdv, COALESCE((SELECT MIN(d.depokod) FROM depolar d WHERE d.ilgili = :kno), '') AS Depokod,
       s.grupkodu AS Grupkodu, s.cinsi2 AS Cinsi2, s.aciklama AS Aciklama
FROM stoklar s
WHERE s.stokkod LIKE CONCAT(:stokkod, '%')
  AND UPPER(s.stokadi) LIKE UPPER(CONCAT('%', :stokadi, '%'))
ORDER BY s.stokkod FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- Barcode or code lookup: the stock whose code or barcode is "stbarkod", with its balance in
-- "depokod" (every depot when empty). No row when nothing matches.
-- @StokBakiye rows
SELECT s.stokkod AS Stokkod, s.stokadi AS Stokadi,
       COALESCE((SELECT SUM(b.bakiye) FROM depo_bakiyeleri b WHERE b.stokkod = s.stokkod
                 AND (COALESCE(:depokod, '') = '' OR b.depokod = :depokod)), 0) AS Bakiye,
       s.birim AS Birim, s.kdv AS Kdv, s.aciklama AS Aciklama, s.rafkodu AS Rafkodu
FROM stoklar s
WHERE s.stokkod = :stbarkod
   OR s.stokkod IN (SELECT k.stokkod FROM barkodlar k WHERE k.barkod = :stbarkod);

-- IlgiliDepoListesi (ilgili = the user number, depokod = the typed filter) and
-- StokDepoBakiyeListesi (stokkod, ilgili empty): depots with the stock's balance in each.
-- @DepoBakiyeleriListele rows
SELECT d.depokod AS Depokod, d.depoadi AS Depoadi,
       COALESCE((SELECT b.bakiye FROM depo_bakiyeleri b WHERE b.depokod = d.depokod
                 AND b.stokkod = :stokkod), 0) AS Bakiye
FROM depolar d
WHERE (COALESCE(:ilgili, '') = '' OR d.ilgili = :ilgili)
  AND d.depokod LIKE CONCAT(:depokod, '%')
ORDER BY d.depokod;

-- IrsaliyeOlustur, StokSayim: how many shelves there are (0 hides the shelf field).
-- @RafKoduVarmi value
SELECT COUNT(*) FROM raflar;

-- ===================================================================== meetings (issue 14)
-- Dates and times come as ISO instants (MarshalDate, UTC) and are stored in local time; the
-- follow-up's epoch placeholder (1970-01-01T00:00:00Z) means "no appointment" and stores NULL.
-- Dates are answered as the meeting forms show them: dd/MM/yyyy and HH:mm.

-- Gorusmeler_Menu: how many open meetings the personnel code has.
-- @AcikGorusmelerimCount value
SELECT COUNT(*) FROM gorusmeler WHERE gorusen = :gorusen AND NOT kapali;

-- YeniGorusmeEkle: store a new meeting of the firm; answers its number, or the failure text
-- when the firm is unknown.
-- @GorusmeEkle value
SELECT COALESCE(MAX(gorusno), 'Görüşme Kaydı Başarısız')
FROM FINAL TABLE (INSERT INTO gorusmeler (gorusno, kodu, tarih, saat, saat2, gorusen, gorusen2,
        gorusulen, gorusulen2, rtarih, rsaat, rsaat2, ralan, aktivite, irtibat, pazdurum, aciklama)
    SELECT CONCAT('G', LPAD(CAST(NEXT VALUE FOR gorusme_no AS VARCHAR), 4, '0')), f.kodu,
        CAST(CAST(:tarih AS TIMESTAMP WITH TIME ZONE) AS DATE),
        CAST(CAST(:saat AS TIMESTAMP WITH TIME ZONE) AS TIME),
        CAST(CAST(:saat2 AS TIMESTAMP WITH TIME ZONE) AS TIME),
        :gorusen, COALESCE(:gorusen2, ''), COALESCE(:gorusulen, ''), COALESCE(:gorusulen2, ''),
        CASE WHEN :rtarih LIKE '1970-01-01T00:00:00%' THEN NULL
             ELSE CAST(CAST(:rtarih AS TIMESTAMP WITH TIME ZONE) AS DATE) END,
        CASE WHEN :rtarih LIKE '1970-01-01T00:00:00%' THEN NULL
             ELSE CAST(CAST(:rsaat AS TIMESTAMP WITH TIME ZONE) AS TIME) END,
        CASE WHEN :rtarih LIKE '1970-01-01T00:00:00%' THEN NULL
             ELSE CAST(CAST(:rsaat2 AS TIMESTAMP WITH TIME ZONE) AS TIME) END,
        COALESCE(:ralan, ''), :aktivite, :irtibat, COALESCE(:pazdurum, ''), :aciklama
    FROM firmalar f WHERE f.kodu = :kodu);

-- YeniGorusmeEkle (after its first save) and Acikgorusmelerimdetayi: rewrite an open meeting;
-- answers its number, or the failure text when there is no such open meeting.
-- @GorusmeGuncelle value
SELECT COALESCE(MAX(gorusno), 'Görüşme Güncelleme Başarısız')
FROM FINAL TABLE (UPDATE gorusmeler SET kodu = :kodu,
        tarih = CAST(CAST(:tarih AS TIMESTAMP WITH TIME ZONE) AS DATE),
        saat = CAST(CAST(:saat AS TIMESTAMP WITH TIME ZONE) AS TIME),
        saat2 = CAST(CAST(:saat2 AS TIMESTAMP WITH TIME ZONE) AS TIME),
        gorusen = :gorusen, gorusen2 = COALESCE(:gorusen2, ''), gorusulen = COALESCE(:gorusulen, ''),
        gorusulen2 = COALESCE(:gorusulen2, ''),
        rtarih = CASE WHEN :rtarih LIKE '1970-01-01T00:00:00%' THEN NULL
                      ELSE CAST(CAST(:rtarih AS TIMESTAMP WITH TIME ZONE) AS DATE) END,
        rsaat = CASE WHEN :rtarih LIKE '1970-01-01T00:00:00%' THEN NULL
                     ELSE CAST(CAST(:rsaat AS TIMESTAMP WITH TIME ZONE) AS TIME) END,
        rsaat2 = CASE WHEN :rtarih LIKE '1970-01-01T00:00:00%' THEN NULL
                      ELSE CAST(CAST(:rsaat2 AS TIMESTAMP WITH TIME ZONE) AS TIME) END,
        ralan = COALESCE(:ralan, ''), aktivite = :aktivite, irtibat = :irtibat,
        pazdurum = COALESCE(:pazdurum, ''), aciklama = :aciklama
    WHERE gorusno = :gorusno AND NOT kapali);

-- Acikgorusmelerimdetayi: the same rewrite, and the meeting is ended.
-- @GorusmeSonlandir value
SELECT COALESCE(MAX(gorusno), 'Görüşme Sonlandırma Başarısız')
FROM FINAL TABLE (UPDATE gorusmeler SET kodu = :kodu,
        tarih = CAST(CAST(:tarih AS TIMESTAMP WITH TIME ZONE) AS DATE),
        saat = CAST(CAST(:saat AS TIMESTAMP WITH TIME ZONE) AS TIME),
        saat2 = CAST(CAST(:saat2 AS TIMESTAMP WITH TIME ZONE) AS TIME),
        gorusen = :gorusen, gorusen2 = COALESCE(:gorusen2, ''), gorusulen = COALESCE(:gorusulen, ''),
        gorusulen2 = COALESCE(:gorusulen2, ''),
        rtarih = CASE WHEN :rtarih LIKE '1970-01-01T00:00:00%' THEN NULL
                      ELSE CAST(CAST(:rtarih AS TIMESTAMP WITH TIME ZONE) AS DATE) END,
        rsaat = CASE WHEN :rtarih LIKE '1970-01-01T00:00:00%' THEN NULL
                     ELSE CAST(CAST(:rsaat AS TIMESTAMP WITH TIME ZONE) AS TIME) END,
        rsaat2 = CASE WHEN :rtarih LIKE '1970-01-01T00:00:00%' THEN NULL
                      ELSE CAST(CAST(:rsaat2 AS TIMESTAMP WITH TIME ZONE) AS TIME) END,
        ralan = COALESCE(:ralan, ''), aktivite = :aktivite, irtibat = :irtibat,
        pazdurum = COALESCE(:pazdurum, ''), aciklama = :aciklama, kapali = TRUE
    WHERE gorusno = :gorusno AND NOT kapali);

-- Acikgorusmelerimdetayi, GorusmeKaydiOlanFirmalarGorusmeDetayi, EkipAktiviteleriDetayi: one
-- meeting, open or ended, with its firm's name.
-- @AcikGorusmeDetayi rows
SELECT g.kodu AS Kodu, f.firma AS Firma, FORMATDATETIME(g.tarih, 'dd/MM/yyyy') AS Tarih,
       FORMATDATETIME(g.saat, 'HH:mm') AS Bassaat, FORMATDATETIME(g.saat2, 'HH:mm') AS Bitsaat,
       g.gorusulen AS Gorusulen, g.gorusulen2 AS Gorusulen2, g.gorusen AS Gorusen,
       g.gorusen2 AS Gorusen2, FORMATDATETIME(g.rtarih, 'dd/MM/yyyy') AS Rtarih,
       FORMATDATETIME(g.rsaat, 'HH:mm') AS Rsaat, FORMATDATETIME(g.rsaat2, 'HH:mm') AS Rsaat2,
       g.ralan AS Ralan, g.aktivite AS Aktivite, g.irtibat AS Irtibat, g.aciklama AS Aciklama,
       g.pazdurum AS Pazdurum
FROM gorusmeler g LEFT JOIN firmalar f ON f.kodu = g.kodu
WHERE g.gorusno = :gorusno;

-- Acikgorusmelerimlistesi: the personnel code's first "son" open meetings, newest first.
-- GorusDetay is the meeting's note.
-- @AcikGorusmelerimListesi rows
SELECT COUNT(*) OVER () AS Sayi, g.gorusno AS Gorusno, g.kodu AS Kodu, f.firma AS Firma,
       g.gorusulen AS Gorusulen, FORMATDATETIME(g.tarih, 'dd/MM/yyyy') AS Tarih, g.aciklama AS GorusDetay
FROM gorusmeler g LEFT JOIN firmalar f ON f.kodu = g.kodu
WHERE g.gorusen = :gorusen AND NOT g.kapali
ORDER BY g.tarih DESC, g.gorusno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- GorusmeKaydiOlanFirmalarBulunanFirmalar: the firm cards (as TumFirmalariListele filters
-- them) that have at least one meeting.
-- @GorusmeKaydiOlanFirmalariListele rows
SELECT COUNT(*) OVER () AS Sayi, kodu AS Kodu, firma AS Firma, adres AS Adres, telefon AS Telefon
FROM firmalar f
WHERE EXISTS (SELECT 1 FROM gorusmeler g WHERE g.kodu = f.kodu)
  AND kodu LIKE CONCAT(:kodu, '%')
  AND UPPER(firma) LIKE UPPER(CONCAT('%', :firma, '%'))
  AND UPPER(adres) LIKE UPPER(CONCAT('%', :adres, '%'))
  AND (COALESCE(:ulke, '') IN ('', 'Tüm Ülkeler') OR ulke = :ulke)
  AND (COALESCE(:sehir, '') IN ('', 'Tüm Şehirler') OR sehir = :sehir)
  AND (COALESCE(:ilce, '') IN ('', 'Tüm İlçeler') OR ilce = :ilce)
  AND (COALESCE(:semt, '') IN ('', 'Tüm Semtler') OR semt = :semt)
ORDER BY kodu FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- GorusmeKaydiOlanFirmalarGorusmeListesi: the firm's first "son" meetings, newest first.
-- @FirmaGorusmeListesi rows
SELECT COUNT(*) OVER () AS Sayi, g.gorusno AS Gorusno, g.kodu AS Kodu, f.firma AS Firma,
       g.gorusulen AS Gorusulen, FORMATDATETIME(g.tarih, 'dd/MM/yyyy') AS Tarih, g.aciklama AS GorusDetay
FROM gorusmeler g LEFT JOIN firmalar f ON f.kodu = g.kodu
WHERE g.kodu = :kodu
ORDER BY g.tarih DESC, g.gorusno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- TumGorusmelerListesi: the first "son" meetings of everyone, newest first. Islah is the state
-- the row's colour shows: A ended, * open with a follow-up appointment, empty open.
-- @TumGorusmeListesi rows
SELECT COUNT(*) OVER () AS Sayi, g.gorusno AS Gorusno, g.kodu AS Kodu, f.firma AS Firma,
       g.gorusulen AS Gorusulen, FORMATDATETIME(g.tarih, 'dd/MM/yyyy') AS Tarih, g.aciklama AS GorusDetay,
       CASE WHEN g.kapali THEN 'A' WHEN g.rtarih IS NOT NULL THEN '*' ELSE '' END AS Islah
FROM gorusmeler g LEFT JOIN firmalar f ON f.kodu = g.kodu
ORDER BY g.tarih DESC, g.gorusno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- YeniGorusmeEklePersonelListesi: the sales staff.
-- @PersonelListele rows
SELECT COUNT(*) OVER () AS Sayi, pkodu AS Pkodu, padi AS Padi, ceptel AS Ceptel, email AS Email
FROM personeller WHERE satis ORDER BY pkodu FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- YeniGorusmeEkleTumPersonelListesi: every member of staff.
-- @TumPersoneliListele rows
SELECT COUNT(*) OVER () AS Sayi, pkodu AS Pkodu, padi AS Padi, ceptel AS Ceptel, email AS Email
FROM personeller ORDER BY pkodu FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- YeniGorusmeTanitilanUrunlerListesi, GorusmelerTanitilanUrunlerListesi: the meeting's first
-- "son" presented products, in the order they were added.
-- @TanitilanUrunListele rows
SELECT COUNT(*) OVER () AS Sayi, t.refno AS Refno, t.stokkod AS Stokkod, s.stokadi AS Stokadi,
       CASE WHEN t.miktar = FLOOR(t.miktar) THEN CAST(CAST(t.miktar AS BIGINT) AS VARCHAR)
            ELSE CAST(t.miktar AS VARCHAR) END AS Miktar
FROM tanitilan_urunler t LEFT JOIN stoklar s ON s.stokkod = t.stokkod
WHERE t.prmrefno = :prmrefno ORDER BY t.refno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- YeniGorusmeTanitilanUrunEkle: add a product to the meeting; "Ürün Eklendi", or an error text
-- when the meeting or the stock code is unknown.
-- @TanitilanUrunEkle value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Ürün Eklendi' ELSE 'Görüşme veya Stok Bulunamadı' END
FROM FINAL TABLE (INSERT INTO tanitilan_urunler (prmrefno, stokkod, miktar)
    SELECT g.gorusno, s.stokkod, CAST(:miktar AS DECIMAL(14, 3))
    FROM gorusmeler g JOIN stoklar s ON s.stokkod = :stokkod WHERE g.gorusno = :prmrefno);

-- YeniGorusmeTanitilanUrunGuncelle: change a presented product's stock and quantity.
-- @TanitilanUrunGuncelle value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Ürün Güncellendi' ELSE 'Ürün veya Stok Bulunamadı' END
FROM FINAL TABLE (UPDATE tanitilan_urunler SET stokkod = :stokkod,
                      miktar = CAST(:miktar AS DECIMAL(14, 3))
                  WHERE refno = CAST(:refno AS INT)
                    AND EXISTS (SELECT 1 FROM stoklar s WHERE s.stokkod = :stokkod));

-- YeniGorusmeTanitilanUrunlerListesi: delete a presented product.
-- @TanitilanUrunSil value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Ürün Silindi' ELSE 'Ürün Bulunamadı' END
FROM OLD TABLE (DELETE FROM tanitilan_urunler WHERE refno = CAST(:refno AS INT));
