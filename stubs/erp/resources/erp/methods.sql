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

-- ===================================================================== quotes (issue 15)
-- Dates are answered as the screens show and compare them (dd/MM/yyyy); the app sends them as
-- xsd:dateTime (UTC), an empty date as "". Amounts come as xsd:double text.

-- VerilenTekliflerMenu: how many open quotes the preparer has.
-- @AcikTekliflerimCount value
SELECT COUNT(*) FROM teklifler WHERE hazirlayan = :hazirlayan AND NOT kapali;

-- YeniTeklifEkle, Aciktekliflerimdetayi: the next document number.
-- @TeklifEvrakNo value
SELECT CONCAT('TKL', LPAD(CAST(COUNT(*) + 1 AS VARCHAR), 6, '0')) FROM teklifler;

-- YeniTeklifEkle: a new quote for an existing firm; answers its number, or the failure text.
-- @TeklifEkle value
SELECT COALESCE(MAX(fisno), 'Teklif Kaydedilemedi')
FROM FINAL TABLE (INSERT INTO teklifler (fisno, hazirlayan, kodu, tarih, evrakno, dovkod, gorusulen, odemesekli,
        teklifkonu, gecertar, hazirlaya2, takipte, vazgecildi, rakipsat, revizyon, tekkabul, kabultar, kabuleden,
        aciklama, toptutar, isktutar, aratutar, fkdv, kdvtop1, kkdv, kdvtop2, gentop)
    SELECT CONCAT('T', LPAD(CAST(NEXT VALUE FOR teklif_no AS VARCHAR), 4, '0')), :hazirlayan, kodu,
        CAST(CAST(:tarih AS TIMESTAMP WITH TIME ZONE) AS DATE), :evrakno, :dovkod, :gorusulen, :odemesekli,
        :teklifkonu, CAST(CAST(NULLIF(:gecertar, '') AS TIMESTAMP WITH TIME ZONE) AS DATE), :hazirlaya2, :takipte,
        :vazgecildi, :rakipsat, :revizyon, :tekkabul,
        CAST(CAST(NULLIF(:kabultar, '') AS TIMESTAMP WITH TIME ZONE) AS DATE), :kabuleden, :aciklama,
        CAST(:toptutar AS DECIMAL(14, 2)), CAST(:isktutar AS DECIMAL(14, 2)), CAST(:aratutar AS DECIMAL(14, 2)),
        CAST(CAST(:fkdv AS DECIMAL(6, 2)) AS INT), CAST(:kdvtop1 AS DECIMAL(14, 2)),
        CAST(CAST(:kkdv AS DECIMAL(6, 2)) AS INT), CAST(:kdvtop2 AS DECIMAL(14, 2)), CAST(:gentop AS DECIMAL(14, 2))
    FROM firmalar WHERE kodu = :kodu);

-- YeniTeklifEkle, Aciktekliflerimdetayi: change a quote's header. The app sends every line again
-- after it (TeklifKalemiEkle), so the old lines go. Answers the number, or the failure text.
-- @TeklifGuncelle value
DELETE FROM teklif_kalemleri WHERE fisno = :fisno AND EXISTS (SELECT 1 FROM teklifler WHERE fisno = :fisno);
SELECT COALESCE(MAX(fisno), 'Teklif Güncellenemedi')
FROM FINAL TABLE (UPDATE teklifler SET tarih = CAST(CAST(:tarih AS TIMESTAMP WITH TIME ZONE) AS DATE),
        evrakno = :evrakno, dovkod = :dovkod, hazirlayan = :hazirlayan, gorusulen = :gorusulen,
        odemesekli = :odemesekli, teklifkonu = :teklifkonu,
        gecertar = CAST(CAST(NULLIF(:gecertar, '') AS TIMESTAMP WITH TIME ZONE) AS DATE), hazirlaya2 = :hazirlaya2,
        takipte = :takipte, vazgecildi = :vazgecildi, rakipsat = :rakipsat, revizyon = :revizyon,
        tekkabul = :tekkabul, kabultar = CAST(CAST(NULLIF(:kabultar, '') AS TIMESTAMP WITH TIME ZONE) AS DATE),
        kabuleden = :kabuleden, aciklama = :aciklama, toptutar = CAST(:toptutar AS DECIMAL(14, 2)),
        isktutar = CAST(:isktutar AS DECIMAL(14, 2)), aratutar = CAST(:aratutar AS DECIMAL(14, 2)),
        fkdv = CAST(CAST(:fkdv AS DECIMAL(6, 2)) AS INT), kdvtop1 = CAST(:kdvtop1 AS DECIMAL(14, 2)),
        kkdv = CAST(CAST(:kkdv AS DECIMAL(6, 2)) AS INT), kdvtop2 = CAST(:kdvtop2 AS DECIMAL(14, 2)),
        gentop = CAST(:gentop AS DECIMAL(14, 2))
    WHERE fisno = :fisno);

-- YeniTeklifEkle, Aciktekliflerimdetayi: one line of a saved quote ("size" = the line count).
-- @TeklifKalemiEkle value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Teklif Kaydedildi' ELSE 'Teklif Bulunamadı' END
FROM FINAL TABLE (INSERT INTO teklif_kalemleri (fisno, tarih, stokkod, miktar, birim, fiyat, dovkod, tutar,
        tutartl, kdv, iskonto1, iskonto2, iskonto3, nettutar)
    SELECT fisno, CAST(CAST(:tarih AS TIMESTAMP WITH TIME ZONE) AS DATE), :stokkod, CAST(:miktar AS DECIMAL(14, 3)),
        :birim, CAST(:fiyat AS DECIMAL(14, 2)), :dovkod, CAST(:tutar AS DECIMAL(14, 2)),
        CAST(:tutartl AS DECIMAL(14, 2)), CAST(CAST(:kdv AS DECIMAL(6, 2)) AS INT),
        CAST(:iskonto1 AS DECIMAL(6, 2)), CAST(:iskonto2 AS DECIMAL(6, 2)), CAST(:iskonto3 AS DECIMAL(6, 2)),
        CAST(:nettutar AS DECIMAL(14, 2))
    FROM teklifler WHERE fisno = :fisno);

-- Aciktekliflerimlistesi: the preparer's open quotes, newest first.
-- @AcikTekliflerimListesi rows
SELECT COUNT(*) OVER () AS Sayi, t.fisno AS Fisno, t.kodu AS Kodu, f.firma AS Firma, t.hazirlayan AS Hazirlayan,
       FORMATDATETIME(t.tarih, 'dd/MM/yyyy') AS Tarih, t.teklifkonu AS Teklifkonu
FROM teklifler t LEFT JOIN firmalar f ON f.kodu = t.kodu
WHERE t.hazirlayan = :hazirlayan AND NOT t.kapali
ORDER BY t.tarih DESC, t.fisno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- Aciktekliflerimdetayi, TeklifKaydiOlanFirmalarTeklifDetayi: one quote's header with today's
-- rates of the line currencies (1 when a rate is unknown).
-- @TeklifDetayi rows
SELECT t.kodu AS Kodu, f.firma AS Firma, FORMATDATETIME(t.tarih, 'dd/MM/yyyy') AS Tarih, t.evrakno AS Evrakno,
       t.hazirlayan AS Hazirlayan, t.gorusulen AS Gorusulen, t.odemesekli AS Odemesekli,
       t.teklifkonu AS Teklifkonu, FORMATDATETIME(t.gecertar, 'dd/MM/yyyy') AS Gecertar,
       t.hazirlaya2 AS Hazirlaya2, t.takipte AS Takipte, t.vazgecildi AS Vazgecildi, t.rakipsat AS Rakipsat,
       t.revizyon AS Revizyon, t.tekkabul AS Tekkabul, t.teslimedildi AS Teslimedildi,
       FORMATDATETIME(t.kabultar, 'dd/MM/yyyy') AS Kabultar, t.kabuleden AS Kabuleden, t.aciklama AS Aciklama,
       t.toptutar AS Toptutar, 0 AS Fiskonto, 0 AS Iskyuzde, 0 AS Siskonto, 0 AS Satisktut,
       t.isktutar AS Isktutar, t.aratutar AS Aratutar, t.fkdv AS Kdv1, t.kdvtop1 AS Kdv1top, t.kkdv AS Kdv2,
       t.kdvtop2 AS Kdv2top, t.gentop AS Gentop,
       COALESCE((SELECT d.dovkur FROM doviz_kurlari d WHERE d.dovkod = 'D'), 1) AS Usddovkur,
       COALESCE((SELECT d.dovkur FROM doviz_kurlari d WHERE d.dovkod = 'E'), 1) AS Eurodovkur,
       COALESCE((SELECT d.dovkur FROM doviz_kurlari d WHERE d.dovkod = 'S'), 1) AS Sterlindovkur
FROM teklifler t LEFT JOIN firmalar f ON f.kodu = t.kodu
WHERE t.fisno = :fisno;

-- Aciktekliflerimdetayi, TeklifKaydiOlanFirmalarTeklifDetayi: a quote's lines (Pcinsi = currency code).
-- @TeklifKalemleriListele rows
SELECT COUNT(*) OVER () AS Sayi, k.refno AS Refno, k.stokkod AS Stokkod, COALESCE(s.stokadi, '') AS Cinsi,
       TRIM(TRAILING '.' FROM TRIM(TRAILING '0' FROM CAST(k.miktar AS VARCHAR))) AS Miktar, k.birim AS Birim,
       k.fiyat AS Fiyat, k.tutar AS Tutar, k.dovkod AS Pcinsi, k.tutartl AS Tutartl, k.nettutar AS Nettutar,
       k.kdv AS Kdv, k.iskonto1 AS Iskonto1, k.iskonto2 AS Iskonto2, k.iskonto3 AS Iskonto3
FROM teklif_kalemleri k LEFT JOIN stoklar s ON s.stokkod = k.stokkod
WHERE k.fisno = :fisno ORDER BY k.refno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- TeklifKaydiOlanFirmalarBulunanFirmalar: the firms with at least one quote, by the search form.
-- @TeklifKaydiOlanFirmalariListele rows
SELECT COUNT(*) OVER () AS Sayi, kodu AS Kodu, firma AS Firma, adres AS Adres, telefon AS Telefon
FROM firmalar
WHERE kodu IN (SELECT t.kodu FROM teklifler t)
  AND kodu LIKE CONCAT(:kodu, '%')
  AND UPPER(firma) LIKE UPPER(CONCAT('%', :firma, '%'))
  AND UPPER(adres) LIKE UPPER(CONCAT('%', :adres, '%'))
  AND (COALESCE(:ulke, '') IN ('', 'Tüm Ülkeler') OR ulke = :ulke)
  AND (COALESCE(:sehir, '') IN ('', 'Tüm Şehirler') OR sehir = :sehir)
  AND (COALESCE(:ilce, '') IN ('', 'Tüm İlçeler') OR ilce = :ilce)
  AND (COALESCE(:semt, '') IN ('', 'Tüm Semtler') OR semt = :semt)
ORDER BY kodu FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- TeklifKaydiOlanFirmalarTeklifListesi: one firm's quotes, open or closed, newest first.
-- @FirmaTeklifleriListesi rows
SELECT COUNT(*) OVER () AS Sayi, t.fisno AS Fisno, t.kodu AS Kodu, f.firma AS Firma, t.hazirlayan AS Hazirlayan,
       FORMATDATETIME(t.tarih, 'dd/MM/yyyy') AS Tarih, t.teklifkonu AS Teklifkonu
FROM teklifler t LEFT JOIN firmalar f ON f.kodu = t.kodu
WHERE t.kodu = :kodu
ORDER BY t.tarih DESC, t.fisno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- TumTekliflerListesi: every quote with its status flags, newest first.
-- @TumTekliflerListesi rows
SELECT COUNT(*) OVER () AS Sayi, t.fisno AS Fisno, t.kodu AS Kodu, f.firma AS Firma, t.hazirlayan AS Hazirlayan,
       FORMATDATETIME(t.tarih, 'dd/MM/yyyy') AS Tarih, t.teklifkonu AS Teklifkonu, t.takipte AS Takipte,
       t.vazgecildi AS Vazgecildi, t.rakipsat AS Rakipsat, t.tekkabul AS Tekkabul
FROM teklifler t LEFT JOIN firmalar f ON f.kodu = t.kodu
ORDER BY t.tarih DESC, t.fisno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- TeklifYazdir: GET Teklif.aspx?Fisno=..&Kodu=<licence>&D=O (preview) or D=I (download): the
-- quote as a page.
-- @Teklif page
SELECT CONCAT('<html><head><meta charset="utf-8"><title>Teklif ', t.evrakno, '</title></head><body>',
       '<h2>Teklif ', t.evrakno, ' - ', FORMATDATETIME(t.tarih, 'dd/MM/yyyy'), '</h2><p>', f.firma, ' (', t.kodu,
       ')<br>', t.teklifkonu, '</p><table border="1"><tr><th>Stok</th><th>Cinsi</th><th>Miktar</th><th>Birim</th>',
       '<th>Fiyat</th><th>Tutar</th></tr>',
       COALESCE((SELECT LISTAGG(CONCAT('<tr><td>', k.stokkod, '</td><td>', COALESCE(s.stokadi, ''), '</td><td>',
                 k.miktar, '</td><td>', k.birim, '</td><td>', k.fiyat, ' ', k.dovkod, '</td><td>', k.nettutar,
                 '</td></tr>'), '') WITHIN GROUP (ORDER BY k.refno)
                 FROM teklif_kalemleri k LEFT JOIN stoklar s ON s.stokkod = k.stokkod WHERE k.fisno = t.fisno), ''),
       '</table><p>Ara Toplam: ', t.aratutar, '<br>KDV: ', t.kdvtop1 + t.kdvtop2, '<br>Genel Toplam: ', t.gentop,
       '</p></body></html>')
FROM teklifler t LEFT JOIN firmalar f ON f.kodu = t.kodu
WHERE t.fisno = :Fisno;

-- ===================================================================== orders (issue 16)
-- Dates are answered as the screens show and compare them (dd/MM/yyyy); the app sends them as
-- xsd:dateTime (UTC), an empty date as "". Amounts come as xsd:double text.

-- Alinan_Siparisler_Menu: how many open orders the salesman has taken.
-- @AcikSiparislerimCount value
SELECT COUNT(*) FROM siparisler WHERE sipalan = :sipalan AND NOT kapali;

-- YeniSiparisEkle, Aciksiparislerimdetayi: the next document number.
-- @SiparisEvrakNo value
SELECT CONCAT('SIP', LPAD(CAST(COUNT(*) + 1 AS VARCHAR), 6, '0')) FROM siparisler;

-- YeniSiparisEkleBulunanDigerAdresler: the firm's other (shipping) addresses.
-- @KartDigerAdreslerListesi rows
SELECT COUNT(*) OVER () AS Sayi, adreskod AS Adreskod, adres AS Adres, sehir AS Sehir, semt AS Semt
FROM sevk_adresleri WHERE kodu = :kodu
ORDER BY adreskod FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- YeniSiparisEkle: a new order for an existing firm; answers its number, or the failure text.
-- @SiparisEkle value
SELECT COALESCE(MAX(sipno), 'Sipariş Kaydedilemedi')
FROM FINAL TABLE (INSERT INTO siparisler (sipno, sipalan, kapali, kodu, tarih, evrakno, dovkod, sipveren, sevktar,
        termintar, teslimtar, adreskod, odemesekli, islah, siponay, toptutar, isktutar, aratutar, fkdv, kdvtop1,
        kkdv, kdvtop2, gentop)
    SELECT CONCAT('SP', LPAD(CAST(NEXT VALUE FOR siparis_no AS VARCHAR), 4, '0')), :sipalan, :kapali = 'E', kodu,
        CAST(CAST(:tarih AS TIMESTAMP WITH TIME ZONE) AS DATE), :evrakno, :dovkod, :sipveren,
        CAST(CAST(NULLIF(:sevktar, '') AS TIMESTAMP WITH TIME ZONE) AS DATE),
        CAST(CAST(NULLIF(:termintar, '') AS TIMESTAMP WITH TIME ZONE) AS DATE),
        CAST(CAST(NULLIF(:teslimtar, '') AS TIMESTAMP WITH TIME ZONE) AS DATE), :adreskod, :odemesekli, :islah,
        :siponay, CAST(:toptutar AS DECIMAL(14, 2)), CAST(:isktutar AS DECIMAL(14, 2)),
        CAST(:aratutar AS DECIMAL(14, 2)), CAST(CAST(:fkdv AS DECIMAL(6, 2)) AS INT),
        CAST(:kdvtop1 AS DECIMAL(14, 2)), CAST(CAST(:kkdv AS DECIMAL(6, 2)) AS INT),
        CAST(:kdvtop2 AS DECIMAL(14, 2)), CAST(:gentop AS DECIMAL(14, 2))
    FROM firmalar WHERE kodu = :kodu);

-- YeniSiparisEkle, Aciksiparislerimdetayi: change an order's header. The app sends every line
-- again after it (SiparisKalemiEkle), so the old lines go. Answers the number, or the failure text.
-- @SiparisGuncelle value
DELETE FROM siparis_kalemleri WHERE sipno = :sipno AND EXISTS (SELECT 1 FROM siparisler WHERE sipno = :sipno);
SELECT COALESCE(MAX(sipno), 'Sipariş Güncellenemedi')
FROM FINAL TABLE (UPDATE siparisler SET tarih = CAST(CAST(:tarih AS TIMESTAMP WITH TIME ZONE) AS DATE),
        evrakno = :evrakno, dovkod = :dovkod, sipalan = :sipalan, sipveren = :sipveren,
        sevktar = CAST(CAST(NULLIF(:sevktar, '') AS TIMESTAMP WITH TIME ZONE) AS DATE),
        termintar = CAST(CAST(NULLIF(:termintar, '') AS TIMESTAMP WITH TIME ZONE) AS DATE),
        teslimtar = CAST(CAST(NULLIF(:teslimtar, '') AS TIMESTAMP WITH TIME ZONE) AS DATE),
        kapali = :kapali = 'E', adreskod = :adreskod, odemesekli = :odemesekli, islah = :islah,
        siponay = :siponay, toptutar = CAST(:toptutar AS DECIMAL(14, 2)),
        isktutar = CAST(:isktutar AS DECIMAL(14, 2)), aratutar = CAST(:aratutar AS DECIMAL(14, 2)),
        fkdv = CAST(CAST(:fkdv AS DECIMAL(6, 2)) AS INT), kdvtop1 = CAST(:kdvtop1 AS DECIMAL(14, 2)),
        kkdv = CAST(CAST(:kkdv AS DECIMAL(6, 2)) AS INT), kdvtop2 = CAST(:kdvtop2 AS DECIMAL(14, 2)),
        gentop = CAST(:gentop AS DECIMAL(14, 2))
    WHERE sipno = :sipno);

-- YeniSiparisEkle, Aciksiparislerimdetayi: one line of a saved order ("size" = the line count).
-- @SiparisKalemiEkle value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Sipariş Kaydedildi' ELSE 'Sipariş Bulunamadı' END
FROM FINAL TABLE (INSERT INTO siparis_kalemleri (sipno, tarih, stokkod, miktar, birim, fiyat, dovkod, dovkur,
        tutar, tutartl, kdv, iskonto1, iskonto2, iskonto3, nettutar, rezerve)
    SELECT sipno, CAST(CAST(:tarih AS TIMESTAMP WITH TIME ZONE) AS DATE), :stokkod, CAST(:miktar AS DECIMAL(14, 3)),
        :birim, CAST(:fiyat AS DECIMAL(14, 2)), :dovkod, CAST(:dovkur AS DECIMAL(12, 4)),
        CAST(:tutar AS DECIMAL(14, 2)), CAST(:tutartl AS DECIMAL(14, 2)), CAST(CAST(:kdv AS DECIMAL(6, 2)) AS INT),
        CAST(:iskonto1 AS DECIMAL(6, 2)), CAST(:iskonto2 AS DECIMAL(6, 2)), CAST(:iskonto3 AS DECIMAL(6, 2)),
        CAST(:nettutar AS DECIMAL(14, 2)), COALESCE(NULLIF(:rezerve, ''), 'H')
    FROM siparisler WHERE sipno = :sipno);

-- Aciksiparislerimlistesi: the salesman's open orders, newest first.
-- @AcikSiparislerimListesi rows
SELECT COUNT(*) OVER () AS Sayi, s.sipno AS Sipno, s.kodu AS Kodu, f.firma AS Firma, s.sipalan AS Sipalan,
       FORMATDATETIME(s.tarih, 'dd/MM/yyyy') AS Tarih, s.sipveren AS Sipveren
FROM siparisler s LEFT JOIN firmalar f ON f.kodu = s.kodu
WHERE s.sipalan = :sipalan AND NOT s.kapali
ORDER BY s.tarih DESC, s.sipno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- Aciksiparislerimdetayi, SiparisKaydiOlanFirmalarSiparisDetayi: one order's header; Sevkyeri
-- is the shipping address code.
-- @SiparisDetayi rows
SELECT s.kodu AS Kodu, f.firma AS Firma, FORMATDATETIME(s.tarih, 'dd/MM/yyyy') AS Tarih, s.evrakno AS Evrakno,
       FORMATDATETIME(s.termintar, 'dd/MM/yyyy') AS Termintar, FORMATDATETIME(s.sevktar, 'dd/MM/yyyy') AS Sevktar,
       FORMATDATETIME(s.teslimtar, 'dd/MM/yyyy') AS Teslimtar, s.adreskod AS Sevkyeri,
       s.odemesekli AS Odemesekli, s.sipveren AS Sipveren, s.sipalan AS Sipalan, s.toptutar AS Toptutar,
       0 AS Fiskonto, 0 AS Iskyuzde, 0 AS Siskonto, 0 AS Satisktut, s.isktutar AS Isktutar,
       s.aratutar AS Aratutar, s.fkdv AS Kdv1, s.kdvtop1 AS Kdv1top, s.kkdv AS Kdv2, s.kdvtop2 AS Kdv2top,
       s.gentop AS Gentop
FROM siparisler s LEFT JOIN firmalar f ON f.kodu = s.kodu
WHERE s.sipno = :sipno;

-- Aciksiparislerimdetayi, SiparisKaydiOlanFirmalarSiparisDetayi: an order's lines.
-- @SiparisKalemleriListele rows
SELECT COUNT(*) OVER () AS Sayi, k.siphno AS Siphno, k.stokkod AS Stokkod, COALESCE(s.stokadi, '') AS Cinsi,
       TRIM(TRAILING '.' FROM TRIM(TRAILING '0' FROM CAST(k.miktar AS VARCHAR))) AS Miktar, k.birim AS Birim,
       k.fiyat AS Fiyat, k.tutar AS Tutar, k.dovkod AS Pcinsi, k.dovkur AS Kurbilgisi, k.tutartl AS Tutartl,
       k.nettutar AS Nettutar, k.kdv AS Kdv, k.iskonto1 AS Iskonto1, k.iskonto2 AS Iskonto2,
       k.iskonto3 AS Iskonto3, k.rezerve AS Rezerve
FROM siparis_kalemleri k LEFT JOIN stoklar s ON s.stokkod = k.stokkod
WHERE k.sipno = :sipno ORDER BY k.siphno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- SiparisKaydiOlanFirmalarBulunanFirmalar: the firms with at least one order, by the search form.
-- @SiparisKaydiOlanFirmalariListele rows
SELECT COUNT(*) OVER () AS Sayi, kodu AS Kodu, firma AS Firma, adres AS Adres, telefon AS Telefon
FROM firmalar
WHERE kodu IN (SELECT s.kodu FROM siparisler s)
  AND kodu LIKE CONCAT(:kodu, '%')
  AND UPPER(firma) LIKE UPPER(CONCAT('%', :firma, '%'))
  AND UPPER(adres) LIKE UPPER(CONCAT('%', :adres, '%'))
  AND (COALESCE(:ulke, '') IN ('', 'Tüm Ülkeler') OR ulke = :ulke)
  AND (COALESCE(:sehir, '') IN ('', 'Tüm Şehirler') OR sehir = :sehir)
  AND (COALESCE(:ilce, '') IN ('', 'Tüm İlçeler') OR ilce = :ilce)
  AND (COALESCE(:semt, '') IN ('', 'Tüm Semtler') OR semt = :semt)
ORDER BY kodu FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- SiparisKaydiOlanFirmalarSiparisListesi: one firm's orders, open or closed, newest first.
-- @FirmaSiparisListesi rows
SELECT COUNT(*) OVER () AS Sayi, s.sipno AS Sipno, s.kodu AS Kodu, f.firma AS Firma, s.sipalan AS Sipalan,
       FORMATDATETIME(s.tarih, 'dd/MM/yyyy') AS Tarih, s.sipveren AS Sipveren
FROM siparisler s LEFT JOIN firmalar f ON f.kodu = s.kodu
WHERE s.kodu = :kodu
ORDER BY s.tarih DESC, s.sipno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- TumSiparislerListesi: every order, newest first; Kapali is E for a closed one.
-- @TumSiparislerListesi rows
SELECT COUNT(*) OVER () AS Sayi, s.sipno AS Sipno, s.kodu AS Kodu, f.firma AS Firma, s.sipalan AS Sipalan,
       FORMATDATETIME(s.tarih, 'dd/MM/yyyy') AS Tarih, s.sipveren AS Sipveren,
       CASE WHEN s.kapali THEN 'E' ELSE 'H' END AS Kapali
FROM siparisler s LEFT JOIN firmalar f ON f.kodu = s.kodu
ORDER BY s.tarih DESC, s.sipno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- SiparisYazdir: GET Siparis.aspx?Sipno=..&Kodu=<licence>&D=O (preview) or D=I (download): the
-- order as a page.
-- @Siparis page
SELECT CONCAT('<html><head><meta charset="utf-8"><title>Sipariş ', s.evrakno, '</title></head><body>',
       '<h2>Sipariş ', s.evrakno, ' - ', FORMATDATETIME(s.tarih, 'dd/MM/yyyy'), '</h2><p>', f.firma, ' (', s.kodu,
       ')<br>', s.sipveren, ' / ', COALESCE(a.adres, ''), '</p><table border="1"><tr><th>Stok</th><th>Cinsi</th>',
       '<th>Miktar</th><th>Birim</th><th>Fiyat</th><th>Tutar</th></tr>',
       COALESCE((SELECT LISTAGG(CONCAT('<tr><td>', k.stokkod, '</td><td>', COALESCE(t.stokadi, ''), '</td><td>',
                 k.miktar, '</td><td>', k.birim, '</td><td>', k.fiyat, ' ', k.dovkod, '</td><td>', k.nettutar,
                 '</td></tr>'), '') WITHIN GROUP (ORDER BY k.siphno)
                 FROM siparis_kalemleri k LEFT JOIN stoklar t ON t.stokkod = k.stokkod WHERE k.sipno = s.sipno), ''),
       '</table><p>Ara Toplam: ', s.aratutar, '<br>KDV: ', s.kdvtop1 + s.kdvtop2, '<br>Genel Toplam: ', s.gentop,
       '</p></body></html>')
FROM siparisler s LEFT JOIN firmalar f ON f.kodu = s.kodu
     LEFT JOIN sevk_adresleri a ON a.kodu = s.kodu AND a.adreskod = s.adreskod
WHERE s.sipno = :Sipno;
