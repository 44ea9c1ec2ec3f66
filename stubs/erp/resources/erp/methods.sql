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

-- SehirListesi: the cities of the chosen country (every country when none), by the typed filter.
-- @SehirListele rows
SELECT DISTINCT sehir AS Sehir FROM yerler
WHERE (COALESCE(:ulke, '') = '' OR ulke = :ulke) AND sehir LIKE CONCAT(:sehir, '%') ORDER BY sehir;

-- IlceListesi: the districts of the chosen city, by the typed filter.
-- @IlceListele rows
SELECT DISTINCT ilce AS Ilce FROM yerler
WHERE ulke = :ulke AND sehir = :sehir AND ilce LIKE CONCAT(:ilce, '%') ORDER BY ilce;

-- SemtListesi: the neighbourhoods of the chosen district (of the city, when no country or
-- district is given), by the typed filter.
-- @SemtListele rows
SELECT DISTINCT semt AS Semt FROM yerler
WHERE (COALESCE(:ulke, '') = '' OR ulke = :ulke) AND sehir = :sehir
  AND (COALESCE(:ilce, '') = '' OR ilce = :ilce) AND semt LIKE CONCAT(:semt, '%') ORDER BY semt;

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

-- ===================================================================== customers, prospects and persons (issue 8)

-- Musteriler2: the firm card by code (no row when there is none).
-- @FirmaDetayi rows
SELECT kodu AS Firmakod, firma AS Firmaunvan, adres AS Firmaadres, sehir AS Firmasehir,
       ilce AS Firmailce, semt AS Firmasemt, ulke AS Firmaulke, vdaire AS Firmavdaire,
       vnumara AS Firmavnumara, yetkili AS Firmayetkili, telefon AS Firmatelefon,
       telefon2 AS Firmatelefon2, ceptel AS Firmaceptel, ceptel2 AS Firmaceptel2, faks AS Firmafaks,
       email AS Firmaemail, email2 AS Firmaemail2, webadres AS Firmawebadres, okod1 AS Firmaozelkod1,
       okod2 AS Firmaozelkod2, okod3 AS Firmaozelkod3, grkod AS Firmagrkod, bolgekod AS Firmabolgekod,
       aciklama AS Firmaaciklama
FROM firmalar WHERE kodu = :kodu;

-- MusteriEkle (ckp K), AdayMusteriEkle (ckp P): kayit "kaydet" adds a new card (refused when the
-- code exists), "guncelle" rewrites the card with that code.
-- @FirmaEkle value
SET @vardi = (SELECT COUNT(*) FROM firmalar WHERE kodu = :kodu);
INSERT INTO firmalar (kodu, ckp, firma, adres, ulke, sehir, ilce, semt, vdaire, vnumara, yetkili, telefon,
                      telefon2, ceptel, ceptel2, faks, email, email2, webadres, okod1, okod2, okod3, grkod,
                      bolgekod, aciklama, pkodu)
SELECT :kodu, :ckp, :firma, :adres, :ulke, :sehir, :ilce, :semt, :vdaire, :vnumara, :yetkili, :telefon,
       :telefon2, :ceptel, :ceptel2, :faks, :email, :email2, :webadres, :okod1, :okod2, :okod3, :grkod,
       :bolgekod, :aciklama, :pkodu
WHERE :kayit = 'kaydet' AND @vardi = 0;
UPDATE firmalar SET ckp = :ckp, firma = :firma, adres = :adres, ulke = :ulke, sehir = :sehir, ilce = :ilce,
       semt = :semt, vdaire = :vdaire, vnumara = :vnumara, yetkili = :yetkili, telefon = :telefon,
       telefon2 = :telefon2, ceptel = :ceptel, ceptel2 = :ceptel2, faks = :faks, email = :email,
       email2 = :email2, webadres = :webadres, okod1 = :okod1, okod2 = :okod2, okod3 = :okod3,
       grkod = :grkod, bolgekod = :bolgekod, aciklama = :aciklama, pkodu = :pkodu
WHERE :kayit = 'guncelle' AND kodu = :kodu;
SELECT CASE WHEN :kayit = 'kaydet' AND @vardi = 0 THEN 'Firma Kaydedildi'
            WHEN :kayit = 'kaydet' THEN 'Kod Mevcut. Kayıt Başarısız'
            WHEN :kayit = 'guncelle' AND @vardi > 0 THEN 'Firma Güncellendi'
            ELSE 'Firma Bulunamadı' END;

-- Musteriler2: store the position on the firm card; answers its code (or an error text).
-- @GPSVerisiKaydet value
SELECT COALESCE(MAX(kodu), 'Firma Bulunamadı')
FROM FINAL TABLE (UPDATE firmalar SET enlem = CAST(:enlem AS DOUBLE), boylam = CAST(:boylam AS DOUBLE)
                  WHERE kodu = :kodu);

-- Kisiler3: the person card by name (kodu), with its firm's title.
-- @KisiDetayi rows
SELECT k.kodu AS Kisiadisoyadi, k.ustkodu AS Kisiustkodu, COALESCE(f.firma, '') AS Kisifirmaunvan,
       k.telefon AS Kisitelefon, k.telefon2 AS Kisitelefon2, k.ceptel AS Kisiceptel, k.email AS Kisiemail,
       k.email2 AS Kisiemail2, k.gorevi AS Kisigorevi, k.departman AS Kisidepartman
FROM kisiler k LEFT JOIN firmalar f ON f.kodu = k.ustkodu WHERE k.kodu = :kodu;

-- YeniKisiEkle: a new person (kodu = the name) of the firm ustkodu; refused when the name exists.
-- @KisiEkle value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Kişi Kaydedildi' ELSE 'Kişi Mevcut. Kayıt Başarısız' END
FROM FINAL TABLE (INSERT INTO kisiler (kodu, ustkodu, telefon, telefon2, ceptel, email, email2, gorevi, departman)
                  SELECT :kodu, :ustkodu, :telefon, :telefon2, :ceptel, :email, :email2, :gorevi, :departman
                  WHERE NOT EXISTS (SELECT 1 FROM kisiler WHERE kodu = :kodu));

-- YeniSevkAdresiEkle: a new shipping address of the firm kodu; "Kod Mevcut" when the firm
-- already has that address code.
-- @SevkAdresiKaydet value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Kaydedildi' ELSE 'Kod Mevcut' END
FROM FINAL TABLE (INSERT INTO sevk_adresleri (kodu, adreskod, adres, sehir, semt, vdaire, vnumara, yetkili,
                                              telefon, telefon2, ceptel, fax, email, aciklama)
                  SELECT :kodu, :adreskod, :adres, :sehir, :semt, :vdaire, :vnumara, :yetkili, :telefon,
                         :telefon2, :ceptel, :fax, :email, :aciklama
                  WHERE NOT EXISTS (SELECT 1 FROM sevk_adresleri WHERE kodu = :kodu AND adreskod = :adreskod));

-- OkodListesi: the first "son" codes of the list falan (under ustokod when one is given) whose
-- code starts with, or whose description holds, the typed filter okod.
-- @OkodListele rows
SELECT COUNT(*) OVER () AS Sayi, okod AS Okod, aciklama AS Aciklama
FROM okodlar
WHERE falan = :falan
  AND (COALESCE(:ustokod, '') = '' OR ustokod = :ustokod)
  AND (UPPER(okod) LIKE UPPER(CONCAT(:okod, '%')) OR UPPER(aciklama) LIKE UPPER(CONCAT('%', :okod, '%')))
ORDER BY okod FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- OkodEkle: the longest code the list takes (empty when the list sets none).
-- @OkodUzunluk value
SELECT MAX(uzunluk) FROM okod_uzunluklari WHERE falan = :falan;

-- OkodEkle: a new code in the list; "I" when stored, "P" when the list already has it.
-- @OkodKaydet value
SELECT CASE WHEN COUNT(*) > 0 THEN 'I' ELSE 'P' END
FROM FINAL TABLE (INSERT INTO okodlar (falan, okod, aciklama)
                  SELECT :falan, :okod, :aciklama
                  WHERE NOT EXISTS (SELECT 1 FROM okodlar WHERE falan = :falan AND okod = :okod));

-- DigerAlanlar: the record's other fields as HTML lines "<b>label</b>: text" (empty when none).
-- @DigerAlanlar value
SELECT LISTAGG(CONCAT('<b>', alan, '</b>: ', deger), '<br>') WITHIN GROUP (ORDER BY sira)
FROM diger_alanlar WHERE tablo = :tablo AND pkey = :pkey AND anahtar = :value;
