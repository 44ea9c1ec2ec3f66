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

-- ===================================================================== devices: card, new device, linked systems, meter readings (issue 9)

-- CihazDetayi: the device card of the firm's system number; no row when there is none.
-- @CihazDetayi rows
SELECT c.kodu AS Cihazkodu, f.firma AS Cihazfirma, c.adres AS Cihazadres, c.sehir AS Cihazsehir,
       c.ilce AS Cihazilce, c.semt AS Cihazsemt, c.sisno AS Cihazsisno, c.serino AS Cihazserino,
       c.ukodu AS Cihazukodu, c.marka AS Cihazmarka, c.model AS Cihazmodel, c.sistem AS Cihazsistem,
       FORMATDATETIME(c.fattar, 'dd.MM.yyyy') AS Cihazfattar, FORMATDATETIME(c.montarih, 'dd.MM.yyyy') AS Cihazmontarih,
       FORMATDATETIME(c.sozbast, 'dd.MM.yyyy') AS Cihazsozbast, FORMATDATETIME(c.sozbitt, 'dd.MM.yyyy') AS Cihazsozbitt
FROM cihazlar c JOIN firmalar f ON f.kodu = c.kodu
WHERE c.kodu = :kodu AND c.sisno = :sisno;

-- CihazDetayi: store the device's position; answers the firm code when it was stored.
-- @CihazKonumKaydet value
SELECT COALESCE(MAX(kodu), 'Cihaz Bulunamadı')
FROM FINAL TABLE (UPDATE cihazlar SET enlem = CAST(:enlem AS DOUBLE PRECISION), boylam = CAST(:boylam AS DOUBLE PRECISION)
                  WHERE kodu = :kodu AND sisno = :sisno);

-- YeniCihazEkle: kayit "I" adds a new system number, "U" updates the one this screen added.
-- @CihazEkle value
SET @durum = CASE
    WHEN :kayit = 'U' THEN CASE WHEN EXISTS (SELECT 1 FROM cihazlar WHERE sisno = :sisno AND kodu = :kodu)
                                THEN 'Cihaz Güncellendi' ELSE 'Cihaz Bulunamadı' END
    WHEN EXISTS (SELECT 1 FROM cihazlar WHERE sisno = :sisno) THEN 'Cihaz Mevcut. Kayıt Başarısız'
    WHEN NOT EXISTS (SELECT 1 FROM firmalar WHERE kodu = :kodu) THEN 'Firma Bulunamadı'
    ELSE 'Cihaz Kaydedildi' END;
UPDATE cihazlar SET ustsisno = :ustsisno, sistem = :sistem, ukodu = :ukodu, marka = :marka, model = :model,
    serino = :serino, adres = :adres, ulke = :ulke, sehir = :sehir, semt = :semt, ilce = :ilce
WHERE sisno = :sisno AND @durum = 'Cihaz Güncellendi';
INSERT INTO cihazlar (sisno, kodu, ustsisno, sistem, ukodu, marka, model, serino, adres, ulke, sehir, semt, ilce)
SELECT :sisno, :kodu, :ustsisno, :sistem, :ukodu, :marka, :model, :serino, :adres, :ulke, :sehir, :semt, :ilce
WHERE @durum = 'Cihaz Kaydedildi';
SELECT @durum;

-- YeniCihazEkle: the next free code "where" + number for TEKNIKT.SISNO (S00001, S00002, ...).
-- @OtomatikKodOlustur value
SELECT CASE WHEN :tablo = 'TEKNIKT' AND :alan = 'SISNO' THEN
       CONCAT(:where, LPAD(CAST(COALESCE(MAX(CAST(SUBSTRING(sisno, LENGTH(:where) + 1) AS INT)), 0) + 1 AS VARCHAR), 5, '0'))
       ELSE '' END
FROM cihazlar WHERE REGEXP_LIKE(sisno, CONCAT('^', :where, '[0-9]+$'));

-- DigerSistemler: the systems of the slip's firm; Cnt 1 for the slip's own system and the
-- linked ones, 0 for the others. "filter" matches system and serial number, brand and model.
-- @DigerSistemlerListesi rows
SELECT COUNT(*) OVER () AS Sayi, c.kodu AS Kodu, f.firma AS Firma, c.sisno AS Sisno, c.serino AS Serino,
       c.marka AS Marka, c.model AS Model,
       CASE WHEN c.sisno = s.sisno OR EXISTS (SELECT 1 FROM diger_sistemler d
            WHERE d.afis = s.afis AND d.sisno = c.sisno AND d.bagli) THEN 1 ELSE 0 END AS Cnt
FROM servisler s JOIN cihazlar c ON c.kodu = s.kodu JOIN firmalar f ON f.kodu = c.kodu
WHERE s.afis = :afis
  AND UPPER(CONCAT_WS(' ', c.sisno, c.serino, c.marka, c.model)) LIKE UPPER(CONCAT('%', :filter, '%'))
ORDER BY c.sisno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- DigerSistemler: link the firm's system to the slip ("I") or unlink it ("D"); the slip's own
-- system can't be unlinked ("X").
-- @DigerSistemlerEkle value
MERGE INTO diger_sistemler d
USING (SELECT s.afis, c.sisno FROM servisler s JOIN cihazlar c ON c.kodu = s.kodu
       WHERE s.afis = :afis AND c.sisno = :sisno AND c.sisno <> COALESCE(s.sisno, '')) k
ON d.afis = k.afis AND d.sisno = k.sisno
WHEN MATCHED THEN UPDATE SET bagli = NOT d.bagli
WHEN NOT MATCHED THEN INSERT (afis, sisno, bagli) VALUES (k.afis, k.sisno, TRUE);
SELECT CASE WHEN EXISTS (SELECT 1 FROM servisler WHERE afis = :afis AND sisno = :sisno) THEN 'X'
            ELSE COALESCE((SELECT CASE WHEN bagli THEN 'I' ELSE 'D' END FROM diger_sistemler
                           WHERE afis = :afis AND sisno = :sisno), 'Cihaz Bulunamadı') END;

-- Numarator: the system's meter readings, newest first.
-- @NumaratorBilgisi rows
SELECT COUNT(*) OVER () AS Sayi, sisno AS Sisno, FORMATDATETIME(tarih, 'dd.MM.yyyy HH:mm') AS Tarih,
       toplam AS Toplam, a4sb AS A4SB, a3sb AS A3SB, a4r AS A4R, a3r AS A3R
FROM numaratorler WHERE kodu = :kodu AND sisno = :sisno
ORDER BY tarih DESC, refno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- NumaratorEkle: store a reading of the firm's system; "Numaratör Kaydedildi" when stored.
-- @NumaratorEkle value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Numaratör Kaydedildi' ELSE 'Cihaz Bulunamadı' END
FROM FINAL TABLE (INSERT INTO numaratorler (afis, kodu, sisno, a4sb, a3sb, a4r, a3r, fire, toplam, kullanici)
                  SELECT :afis, kodu, sisno, :a4sb, :a3sb, :a4r, :a3r, :fire, :toplamnumarator, :kullanici
                  FROM cihazlar WHERE kodu = :kodu AND sisno = :sisno);

-- ===================================================================== system messages and the staff map (issue 21)

-- SistemMesajlari: the first "son" system messages of the personnel code, newest first.
-- @SistemMesajlarim rows
SELECT COUNT(*) OVER () AS Sayi, id AS Id, FORMATDATETIME(tarih, 'dd.MM.yyyy HH:mm') AS Tarih,
       title AS Title, message AS Message
FROM sistem_mesajlari WHERE pkodu = :pkodu
ORDER BY tarih DESC, id DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- SistemMesajlari: delete one message; "Mesaj Silindi" when there was one.
-- @SistemMesajiSil value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Mesaj Silindi' ELSE 'Mesaj Bulunamadı' END
FROM OLD TABLE (DELETE FROM sistem_mesajlari WHERE id = CAST(:id AS INT));

-- SistemMesajlari: delete every message of the personnel code.
-- @TumSistemMesajlariniSil value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Mesajlar Silindi' ELSE 'Mesaj Bulunamadı' END
FROM OLD TABLE (DELETE FROM sistem_mesajlari WHERE pkodu = :pkodu);

-- Harita: every staff member's last position.
-- @PersonelKonumListele rows
SELECT konumaciklama AS Konumaciklama, snippet AS Snippet, enlem AS Enlem, boylam AS Boylam
FROM personel_konumlari ORDER BY tekn;
