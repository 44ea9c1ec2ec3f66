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

-- ===================================================================== open services (issue 10)
-- Dates answer as the screens show them (dd.MM.yyyy, the work's date as the slip screen writes
-- it, dd/MM/yyyy), times as HH:mm. Dates and times the app sends are ISO date-times.

-- Servis_menu: how many open slips the technician has.
-- @AcikServislerimCount value
SELECT COUNT(*) FROM servisler WHERE tekn = :tekn AND NOT kapali;

-- Acikservislerimlistesi: the technician's first "son" open slips, newest first, with the firm's
-- phone (Telefon) and the reporter's mobile (Telefon2).
-- @AcikServislerimListesi rows
SELECT COUNT(*) OVER () AS Sayi, s.acil AS Acil, s.afis AS Afis, s.kodu AS Kodu, s.sisno AS Sisno,
       COALESCE(f.firma, '') AS Firma, s.bildiren AS Bildiren, FORMATDATETIME(s.tarih, 'dd.MM.yyyy') AS Tarih,
       s.bariz AS Bariz, COALESCE(f.telefon, '') AS Telefon, COALESCE(k.ceptel, '') AS Telefon2
FROM servisler s LEFT JOIN firmalar f ON f.kodu = s.kodu LEFT JOIN kisiler k ON k.kodu = s.bildiren
WHERE s.tekn = :tekn AND NOT s.kapali
ORDER BY s.tarih DESC, s.afis FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- Acikservislerimdetayi, ServisDetayi, EkipServisleriDetayi: one slip with its firm and device;
-- the ...boy fields are the longest fault, result and note texts the slip takes.
-- @AcikServisDetayi rows
SELECT s.kodu AS Kodu, COALESCE(f.firma, '') AS Firma, FORMATDATETIME(s.tarih, 'dd.MM.yyyy') AS Tarih,
       FORMATDATETIME(s.tarih, 'HH:mm') AS Saat, s.sisno AS Sisno, s.bildiren AS Bildiren, s.rtekn AS Rtekn,
       FORMATDATETIME(s.rtarih, 'dd.MM.yyyy') AS Rtarih, FORMATDATETIME(s.rsaat, 'HH:mm') AS Rsaat,
       FORMATDATETIME(s.rsaat2, 'HH:mm') AS Rsaat2, s.bariz AS Bariz, s.istesalmus AS Istesalmus,
       FORMATDATETIME(s.gtarih, 'dd/MM/yyyy') AS Gtarih, FORMATDATETIME(s.vsaat, 'HH:mm') AS Vsaat,
       FORMATDATETIME(s.asaat, 'HH:mm') AS Asaat, s.netice AS Netice, s.arzonayacik AS Arzonayacik,
       s.pdaseri AS Pdaseri, 500 AS Barizboy, 1000 AS Neticeboy, s.tekn AS Tekn, s.arzokod1 AS Arzokod1,
       s.arzokod2 AS Arzokod2, s.arzokod3 AS Arzokod3, s.arzokod4 AS Arzokod4, s.arzokod5 AS Arzokod5,
       1000 AS Aciklamaboy, s.aciklama AS Aciklama, s.evrak AS Evrak, s.dgmonay AS Dgmonay,
       s.dmasrafacik AS Dmasrafacik, s.num1 AS Num1, COALESCE(c.marka, '') AS Marka, COALESCE(c.model, '') AS Model
FROM servisler s LEFT JOIN firmalar f ON f.kodu = s.kodu LEFT JOIN cihazlar c ON c.sisno = s.sisno
WHERE s.afis = :afis;

-- Acikservislerimdetayi: the work starts now at the given place; answers the slip number, or an
-- error text when there is no such open slip.
-- @IseBasla value
SELECT COALESCE(MAX(afis), 'Servis Fişi Bulunamadı')
FROM FINAL TABLE (UPDATE servisler SET gtarih = CAST(CAST(:gtarih AS TIMESTAMP WITH TIME ZONE) AS DATE),
                  vsaat = CAST(CAST(:vsaat AS TIMESTAMP WITH TIME ZONE) AS TIME), sisno = :sisno,
                  bariz = :bariz, bildiren = :bildiren, rtekn = :rtekn, enlem = :enlem, boylam = :boylam
                  WHERE afis = :afis AND NOT kapali);

-- Acikservislerimdetayi: save the result fields; answers the slip number, or an error text.
-- @IsiGuncelle value
SELECT COALESCE(MAX(afis), 'Servis Fişi Bulunamadı')
FROM FINAL TABLE (UPDATE servisler SET sisno = :sisno, netice = :netice, istesalmus = :istesalmus,
                  pdaseri = :pdaseri, arzonayacik = :arzonayacik, arzokod1 = :arzokod1, arzokod2 = :arzokod2,
                  arzokod3 = :arzokod3, arzokod4 = :arzokod4, arzokod5 = :arzokod5, aciklama = :aciklama,
                  evrak = :evrak, dgmonay = :dgmonay, dmasrafacik = :dmasrafacik, num1 = :num1
                  WHERE afis = :afis AND NOT kapali);

-- Acikservislerimdetayi: the work ends now at the given place with the result fields, and the slip
-- closes; answers the slip number, or an error text.
-- @IsiBitir value
SELECT COALESCE(MAX(afis), 'Servis Fişi Bulunamadı')
FROM FINAL TABLE (UPDATE servisler SET asaat = CAST(CAST(:asaat AS TIMESTAMP WITH TIME ZONE) AS TIME),
                  sisno = :sisno, aenlem = :enlem, aboylam = :boylam, netice = :netice,
                  istesalmus = :istesalmus, pdaseri = :pdaseri, arzonayacik = :arzonayacik,
                  arzokod1 = :arzokod1, arzokod2 = :arzokod2, arzokod3 = :arzokod3, arzokod4 = :arzokod4,
                  arzokod5 = :arzokod5, aciklama = :aciklama, evrak = :evrak, dgmonay = :dgmonay,
                  dmasrafacik = :dmasrafacik, num1 = :num1, kapali = TRUE
                  WHERE afis = :afis AND NOT kapali);

-- Acikservislerimdetayi's ready steps (shift, break, on the way): one operation at this moment.
-- @HazirServisIslemEkle value
SELECT CASE WHEN COUNT(*) > 0 THEN 'İşlem Kaydedildi' ELSE 'Servis Fişi Bulunamadı' END
FROM FINAL TABLE (INSERT INTO servis_islemleri (afis, durum, aciklama, teknisyen, saat1, saat2)
                  SELECT afis, :durum, :aciklama, :teknisyen, LOCALTIMESTAMP, LOCALTIMESTAMP
                  FROM servisler WHERE afis = :afis);

-- IslemEkle: an operation from saat1 to saat2.
-- @ServisIslemEkle value
SELECT CASE WHEN COUNT(*) > 0 THEN 'İşlem Kaydedildi' ELSE 'Servis Fişi Bulunamadı' END
FROM FINAL TABLE (INSERT INTO servis_islemleri (afis, durum, aciklama, teknisyen, saat1, saat2)
                  SELECT afis, :durum, :aciklama, :teknisyen,
                         CAST(CAST(:saat1 AS TIMESTAMP WITH TIME ZONE) AS TIMESTAMP),
                         CAST(CAST(:saat2 AS TIMESTAMP WITH TIME ZONE) AS TIMESTAMP)
                  FROM servisler WHERE afis = :afis);

-- IslemEkle, ServisGecmisiIslemler: the slip's first "son" operations in time order.
-- @ServisIslemListesi rows
SELECT COUNT(*) OVER () AS Sayi, refno AS Refno, FORMATDATETIME(saat1, 'dd.MM.yyyy') AS Tarih,
       CONCAT(FORMATDATETIME(saat1, 'HH:mm'), ' - ', FORMATDATETIME(saat2, 'HH:mm')) AS Saat,
       CONCAT_WS(' - ', NULLIF(durum, ''), NULLIF(aciklama, '')) AS Aciklama
FROM servis_islemleri WHERE afis = :afis
ORDER BY saat1, refno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- IslemEkle: delete an operation; "İşlem Silindi" when there was one.
-- @ServisIslemSil value
SELECT CASE WHEN COUNT(*) > 0 THEN 'İşlem Silindi' ELSE 'İşlem Bulunamadı' END
FROM OLD TABLE (DELETE FROM servis_islemleri WHERE refno = CAST(:refno AS INT));

-- AcikServislerimNavigasyon: the technician's open slips, nearest to (genlem, gboylam) first,
-- with the slip's place (Enlem, Boylam, Adres1), the firm card's (Kart...) and the distance
-- (great-circle, km) to the slip's place, or to the firm's when the slip has none.
-- @AcikServislerimNavigasyon rows
SELECT COUNT(*) OVER () AS Sayi, Acil, Afis, Kodu, Sisno,
       CASE WHEN d IS NULL THEN '' ELSE CONCAT(CAST(CAST(d AS DECIMAL(10, 1)) AS VARCHAR), ' Km') END AS Km,
       Firma, Bildiren, Tarih, Bariz, Enlem, Boylam, Adres1, KartEnlem, KartBoylam, KartAdres
FROM (SELECT s.acil AS Acil, s.afis AS Afis, s.kodu AS Kodu, s.sisno AS Sisno, COALESCE(f.firma, '') AS Firma,
             s.bildiren AS Bildiren, FORMATDATETIME(s.tarih, 'dd.MM.yyyy') AS Tarih, s.bariz AS Bariz,
             s.enlem AS Enlem, s.boylam AS Boylam, s.adres1 AS Adres1, COALESCE(f.enlem, '') AS KartEnlem,
             COALESCE(f.boylam, '') AS KartBoylam,
             COALESCE(CONCAT_WS(' ', NULLIF(f.adres, ''), NULLIF(f.ilce, ''), NULLIF(f.sehir, '')), '') AS KartAdres,
             6371 * 2 * ASIN(SQRT(
                 POWER(SIN(RADIANS(CAST(NULLIF(COALESCE(NULLIF(s.enlem, ''), f.enlem), '') AS DOUBLE)
                                   - CAST(:genlem AS DOUBLE)) / 2), 2)
                 + COS(RADIANS(CAST(:genlem AS DOUBLE)))
                   * COS(RADIANS(CAST(NULLIF(COALESCE(NULLIF(s.enlem, ''), f.enlem), '') AS DOUBLE)))
                   * POWER(SIN(RADIANS(CAST(NULLIF(COALESCE(NULLIF(s.boylam, ''), f.boylam), '') AS DOUBLE)
                                       - CAST(:gboylam AS DOUBLE)) / 2), 2))) AS d
      FROM servisler s LEFT JOIN firmalar f ON f.kodu = s.kodu
      WHERE s.tekn = :tekn AND NOT s.kapali) t
ORDER BY d NULLS LAST, Afis FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- ===================================================================== service slip print, photos, check lists (issue 13)

-- Yazdir.aspx (ServisFisiYazdir, GET): the slip's page, to preview (D=O) or download (D=I).
-- @Yazdir page
SELECT CONCAT('<html><head><meta charset="utf-8"><title>Servis Fişi ', s.afis, '</title></head><body>',
              '<h1>Servis Fişi ', s.afis, '</h1><p>', COALESCE(f.firma, ''), '</p><p>', s.sisno, '</p>',
              '<p>Arıza: ', s.bariz, '</p><p>Sonuç: ', s.netice, '</p></body></html>')
FROM servisler s LEFT JOIN firmalar f ON f.kodu = s.kodu WHERE s.afis = :Afis;

-- CheckList.aspx (CheckListYazdir, GET): the filled check list "Cid" of the slip.
-- @CheckList.aspx page
SELECT CONCAT('<html><head><meta charset="utf-8"><title>', l.checklistname, '</title></head><body><h1>',
              l.checklistname, ' - ', CAST(:Afis AS VARCHAR), '</h1><table>',
              COALESCE((SELECT LISTAGG(CONCAT('<tr><td>', k.controlhint, '</td><td>', COALESCE(r.sonuc, ''), '</td></tr>'), '')
                                WITHIN GROUP (ORDER BY k.controlid)
                        FROM checklist_kontrolleri k
                        LEFT JOIN checklist_sonuclari r ON r.checkid = k.checkid AND r.controlid = k.controlid AND r.afis = :Afis
                        WHERE k.checkid = l.checkid), ''),
              '</table></body></html>')
FROM checklistler l WHERE l.checkid = :Cid;

-- Servisfotoekle: attach a photo (Base64 JPEG) to the slip; answers the photo as it was stored,
-- or an error text when there is no such slip.
-- @FotografEkle value
INSERT INTO servis_resimleri (afis, kodu, resim) SELECT afis, :kodu, :resim FROM servisler WHERE afis = :afis;
SELECT CASE WHEN COUNT(*) > 0 THEN CAST(:resim AS CLOB) ELSE 'Servis Fişi Bulunamadı' END
FROM servisler WHERE afis = :afis;

-- EklenenResimler: the slip's photos, oldest first.
-- @Photos rows
SELECT resim AS Base64String FROM servis_resimleri WHERE afis = :afis ORDER BY refno;

-- Servisfotoekle, ServisFisiYazdir, CheckListYazdir: a file put on Drive for the slip; "I" when
-- it is recorded.
-- @GoogleDriveFolder value
SELECT CASE WHEN COUNT(*) > 0 THEN 'I' ELSE 'Servis Fişi Bulunamadı' END
FROM FINAL TABLE (INSERT INTO servis_dosyalari (afis, kodu, filename)
                  SELECT afis, :kodu, :fileName FROM servisler WHERE afis = :afis);

-- CheckListRaporlari: the templates whose name holds the typed filter.
-- @CheckListRaporlari rows
SELECT checkid AS Checkid, checklistname AS Checklistname FROM checklistler
WHERE UPPER(checklistname) LIKE UPPER(CONCAT('%', :checklistname, '%')) ORDER BY checklistname;

-- CheckList: the template's controls in order.
-- @CheckList rows
SELECT controlid AS Controlid, controlhint AS Controlhint, controlmax AS Controlmax, controltype AS Controltype
FROM checklist_kontrolleri WHERE checkid = :checkid ORDER BY controlid;

-- CheckList: the answers given on the slip.
-- @CheckListDetayi rows
SELECT r.controlid AS Controlid, k.controltype AS Controltype, r.sonuc AS Sonuc
FROM checklist_sonuclari r JOIN checklist_kontrolleri k ON k.checkid = r.checkid AND k.controlid = r.controlid
WHERE r.checkid = :checkid AND r.afis = :afis ORDER BY r.controlid;

-- CheckList: before saving, forget the slip's answers; answers how many there were.
-- @CheckListSil value
SELECT COUNT(*) FROM OLD TABLE (DELETE FROM checklist_sonuclari WHERE checkid = :checkid AND afis = :afis);

-- CheckList: one answer; "I" when it is stored.
-- @CheckListKaydet value
SELECT CASE WHEN COUNT(*) > 0 THEN 'I' ELSE 'H' END
FROM FINAL TABLE (MERGE INTO checklist_sonuclari (checkid, afis, controlid, sonuc) KEY (checkid, afis, controlid)
                  VALUES (:checkid, :afis, CAST(:controlid AS INT), :sonuc));
