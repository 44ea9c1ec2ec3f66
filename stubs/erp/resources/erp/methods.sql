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

-- ===================================================================== used materials on a service slip

-- AcikServislerimKullanilanMalzemeListesi, ServisGecmisiKullanilanMalzemeListesi: the first
-- "son" material lines of the slip.
-- @KullanilanMalzemeListele rows
SELECT COUNT(*) OVER () AS Sayi, m.refno AS Refno, m.stokkod AS Stokkod, s.stokadi AS Stokadi,
       m.miktar AS Miktar, m.birim AS Birim, m.fiyat AS Fiyat, m.tutar AS Tutar, m.dovkod AS Dovkod,
       m.dovkur AS Dovkur, m.tutartl AS Tutartl, m.kdv AS Kdv, m.depokod AS Depokod,
       m.iskonto1 AS Iskonto, m.iskonto2 AS Iskonto2, m.iskonto3 AS Iskonto3, m.nettutar AS Nettutar,
       m.ozelkod AS Ozelkod
FROM kullanilan_malzemeler m LEFT JOIN stoklar s ON s.stokkod = m.stokkod
WHERE m.afis = :afis ORDER BY m.refno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- AcikServislerimKullanilanMalzemeListesi: delete a line; "Stok Silindi" when one was deleted.
-- @KullanilanMalzemeSil value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Stok Silindi' ELSE 'Stok Bulunamadı' END
FROM OLD TABLE (DELETE FROM kullanilan_malzemeler WHERE refno = :refno);

-- Acikservislerimkullanilanmalzemeekle asks this before saving: "1" = the service is reachable
-- and a line needs its depot.
-- @BaglantiTest value
SELECT '1';

-- Acikservislerimkullanilanmalzemeekle: add a line of a known stock to an existing slip;
-- "Stok Eklendi" when stored.
-- @KullanilanMalzemeEkle value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Stok Eklendi' ELSE 'Stok veya Servis Fişi Bulunamadı' END
FROM FINAL TABLE (INSERT INTO kullanilan_malzemeler (afis, stokkod, miktar, birim, fiyat, tutar,
                      iskonto1, iskonto2, iskonto3, dovkod, dovkur, tutartl, nettutar, kdv, depokod, ozelkod)
                  SELECT f.afis, s.stokkod, :miktar, :birim, :fiyat, :tutar, :iskonto1, :iskonto2, :iskonto3,
                         :dovkod, :dovkur, :tutartl, :nettutar, :kdv, :depokod, COALESCE(:ozelkod, '')
                  FROM servisler f JOIN stoklar s ON s.stokkod = :stokkod WHERE f.afis = :afis);

-- Acikservislerimkullanilanmalzemeguncelle: change a line; "Stok Güncellendi" when it exists.
-- @KullanilanMalzemeGuncelle value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Stok Güncellendi' ELSE 'Stok Bulunamadı' END
FROM FINAL TABLE (UPDATE kullanilan_malzemeler SET stokkod = :stokkod, miktar = :miktar, birim = :birim,
                      fiyat = :fiyat, tutar = :tutar, iskonto1 = :iskonto1, iskonto2 = :iskonto2,
                      iskonto3 = :iskonto3, dovkod = :dovkod, dovkur = :dovkur, tutartl = :tutartl,
                      nettutar = :nettutar, kdv = :kdv, depokod = :depokod, ozelkod = COALESCE(:ozelkod, '')
                  WHERE refno = :refno);

-- ===================================================================== stock and depots

-- StokDetayi: the stock card.
-- @StokDetayi rows
SELECT stokkod AS Stokkod, stokadi AS Cinsi, cinsi2 AS Cinsi2, grupkodu AS Sgrup1, krtstok AS Krtstok,
       aciklama AS Aciklama, rafkodu AS Rafkodu, birim AS Birim, kdv AS Kdv, b012 AS B012
FROM stoklar WHERE stokkod = :stokkod;

-- StokEkle: kayit "I" stores a new card ("I", or "P" when the code exists), "U" changes it ("U",
-- or "X" when there is none). The answer is worked out before the write.
-- @StokEkle value
SELECT CASE WHEN :kayit = 'I' THEN CASE WHEN COUNT(*) > 0 THEN 'P' ELSE 'I' END
            WHEN :kayit = 'U' AND COUNT(*) > 0 THEN 'U' ELSE 'X' END
FROM stoklar WHERE stokkod = :stokkod;
INSERT INTO stoklar (stokkod, stokadi, grupkodu, birim, krtstok, kdv, aciklama)
SELECT :stokkod, :cinsi, :sgrup1, :birim, :krtstok, :kdv, :aciklama FROM DUAL
WHERE :kayit = 'I' AND NOT EXISTS (SELECT 1 FROM stoklar WHERE stokkod = :stokkod);
UPDATE stoklar SET stokadi = :cinsi, grupkodu = :sgrup1, birim = :birim, krtstok = :krtstok, kdv = :kdv,
    aciklama = :aciklama
WHERE :kayit = 'U' AND stokkod = :stokkod;

-- RafKoduListesi: the shelves whose code starts with the typed filter.
-- @RafListele rows
SELECT rafkodu AS Rafkodu, rafadi AS Rafadi FROM raflar
WHERE UPPER(rafkodu) LIKE UPPER(CONCAT(:rafkodu, '%')) ORDER BY rafkodu;

-- StokSayim: the open count (the last one with lines), if any.
-- @SayimKontrol rows
SELECT fisno AS Fisno, FORMATDATETIME(MIN(tarih), 'dd.MM.yyyy') AS Tarih, MIN(depokod) AS Depokod
FROM sayilanlar GROUP BY fisno ORDER BY fisno;

-- StokSayim: add a counted line of a known stock to count fisno (0 opens a new count); answers
-- the count's fisno, 0 when nothing was stored.
-- @SayimStokEkle value
SELECT COALESCE(MAX(fisno), 0)
FROM FINAL TABLE (INSERT INTO sayilanlar (fisno, depokod, rafkodu, stokkod, birim, depomik, deposay, depofark)
                  SELECT CASE WHEN CAST(:fisno AS INT) > 0 THEN CAST(:fisno AS INT) ELSE NEXT VALUE FOR sayim_fisno END,
                         :depokod, COALESCE(:rafkodu, ''), stokkod, :birim, COALESCE(NULLIF(:depomik, ''), '0'),
                         :deposay, COALESCE(NULLIF(:depofark, ''), '0')
                  FROM stoklar WHERE stokkod = :stokkod);

-- StokSayim: the first "son" counted lines of count fisno.
-- @Sayilanlar rows
SELECT COUNT(*) OVER () AS Sayi, l.fisno AS Fisno, l.refno AS Refno, l.stokkod AS Stokkod,
       s.stokadi AS Stokadi, l.deposay AS Sayilan
FROM sayilanlar l LEFT JOIN stoklar s ON s.stokkod = l.stokkod
WHERE l.fisno = :fisno ORDER BY l.refno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- StokSayim: delete a counted line; deleting the count's last line cancels the count.
-- @SayilanStokSil value
SELECT CASE WHEN COUNT(*) = 0 THEN 'Sayım Bulunamadı'
            WHEN (SELECT COUNT(*) FROM sayilanlar WHERE fisno = :fisno) = 1 THEN 'Sayım İptal Edildi'
            ELSE 'Sayım Silindi' END
FROM sayilanlar WHERE fisno = :fisno AND refno = :refno;
DELETE FROM sayilanlar WHERE fisno = :fisno AND refno = :refno;

-- DepoTransfer: move miktar of a known stock from depot cdepo to another depot gdepo (their
-- balances follow) as a line of transfer fisno (0 opens a new transfer); answers the transfer's
-- fisno, 0 when nothing was stored.
-- @DepoTransfer value
INSERT INTO depo_bakiyeleri (depokod, stokkod, bakiye)
SELECT d.depokod, s.stokkod, 0 FROM stoklar s JOIN depolar d ON d.depokod IN (:cdepo, :gdepo)
WHERE s.stokkod = :stokkod AND :cdepo <> :gdepo
  AND (SELECT COUNT(*) FROM depolar WHERE depokod IN (:cdepo, :gdepo)) = 2
  AND NOT EXISTS (SELECT 1 FROM depo_bakiyeleri b WHERE b.depokod = d.depokod AND b.stokkod = s.stokkod);
UPDATE depo_bakiyeleri
SET bakiye = bakiye + CASE WHEN depokod = :gdepo THEN 1 ELSE -1 END * CAST(:miktar AS DECIMAL(14, 3))
WHERE stokkod = :stokkod AND depokod IN (:cdepo, :gdepo) AND :cdepo <> :gdepo
  AND (SELECT COUNT(*) FROM depolar WHERE depokod IN (:cdepo, :gdepo)) = 2;
SELECT COALESCE(MAX(fisno), 0)
FROM FINAL TABLE (INSERT INTO depo_transferleri (fisno, stokkod, birim, kdv, cdepo, gdepo, miktar, aciklama)
                  SELECT CASE WHEN CAST(:fisno AS INT) > 0 THEN CAST(:fisno AS INT) ELSE NEXT VALUE FOR transfer_fisno END,
                         s.stokkod, :birim, :kdv, :cdepo, :gdepo, :miktar, COALESCE(:aciklama, '')
                  FROM stoklar s
                  WHERE s.stokkod = :stokkod AND :cdepo <> :gdepo
                    AND (SELECT COUNT(*) FROM depolar WHERE depokod IN (:cdepo, :gdepo)) = 2);

-- DepoTransfer: the first "son" lines of transfer fisno.
-- @DepoTransferListesi rows
SELECT COUNT(*) OVER () AS Sayi, t.fisno AS Fisno, t.refno AS Refno, t.stokkod AS Stokkod,
       s.stokadi AS Stokadi, t.miktar AS Miktar
FROM depo_transferleri t LEFT JOIN stoklar s ON s.stokkod = t.stokkod
WHERE t.fisno = :fisno ORDER BY t.refno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- DepoTransfer: take a line back (the balances with it); taking the last line back cancels the
-- whole transfer.
-- @DepoTransferSil value
SELECT CASE WHEN COUNT(*) = 0 THEN 'Stok Bulunamadı'
            WHEN (SELECT COUNT(*) FROM depo_transferleri WHERE fisno = :fisno) = 1 THEN 'Depo Transferi İptal Edildi'
            ELSE 'Stok Silindi' END
FROM depo_transferleri WHERE fisno = :fisno AND refno = :refno;
UPDATE depo_bakiyeleri b
SET bakiye = bakiye - (SELECT CASE WHEN b.depokod = t.gdepo THEN t.miktar ELSE -t.miktar END
                       FROM depo_transferleri t WHERE t.fisno = :fisno AND t.refno = :refno)
WHERE EXISTS (SELECT 1 FROM depo_transferleri t WHERE t.fisno = :fisno AND t.refno = :refno
              AND t.stokkod = b.stokkod AND b.depokod IN (t.cdepo, t.gdepo));
DELETE FROM depo_transferleri WHERE fisno = :fisno AND refno = :refno;

-- KonsinyeBulunanStoklar: the first "son" consignment balances by stock code and customer code
-- (from their start) and customer name (anywhere).
-- @KonsinyeSorgu rows
SELECT COUNT(*) OVER () AS Sayi, k.stokkod AS Stokkod, s.stokadi AS Stokadi, k.kodu AS Kodu,
       f.firma AS Firma, k.bakiye AS Bakiye
FROM konsinye_bakiyeleri k JOIN stoklar s ON s.stokkod = k.stokkod JOIN firmalar f ON f.kodu = k.kodu
WHERE k.stokkod LIKE CONCAT(:stokkod, '%') AND k.kodu LIKE CONCAT(:kodu, '%')
  AND UPPER(f.firma) LIKE UPPER(CONCAT('%', :firma, '%'))
ORDER BY k.stokkod, k.kodu FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- BarkodOlustur: the next free EAN-13 of the company's range 8690001nnnnn, with its check digit.
-- @CreateBarcode value
SELECT CONCAT(k, MOD(10 - MOD(SUM(CAST(SUBSTRING(k, X, 1) AS INT) * (1 + 2 * MOD(X + 1, 2))), 10), 10))
FROM (SELECT CONCAT('8690001', LPAD(CAST(COUNT(*) + 1 AS VARCHAR), 5, '0')) AS k
      FROM barkodlar WHERE barkod LIKE '8690001%') t
CROSS JOIN SYSTEM_RANGE(1, 12)
GROUP BY k;

-- BarkodOlustur: give a stock a new barcode; "I" stored, "P" the barcode is in use, "X" no such
-- stock or no barcode.
-- @BarkodEkle value
SELECT CASE WHEN EXISTS (SELECT 1 FROM barkodlar WHERE barkod = :barkod) THEN 'P'
            WHEN COALESCE(:barkod, '') = '' OR NOT EXISTS (SELECT 1 FROM stoklar WHERE stokkod = :stokkod) THEN 'X'
            ELSE 'I' END FROM DUAL;
INSERT INTO barkodlar (barkod, stokkod, birim)
SELECT :barkod, stokkod, COALESCE(NULLIF(:birim, ''), birim) FROM stoklar
WHERE stokkod = :stokkod AND COALESCE(:barkod, '') <> ''
  AND NOT EXISTS (SELECT 1 FROM barkodlar WHERE barkod = :barkod);

-- BarkodOlustur: the label the Bluetooth printer prints (ZPL: the stock's name over its EAN-13
-- barcode); "X" when there is no such stock or no barcode.
-- @BarkodDizayni value
SELECT COALESCE(MAX(CONCAT('^XA^CI28^FO30,20^A0N,28,28^FD', stokadi, '^FS^FO30,60^BEN,70,Y,N^FD', :barkod, '^FS^XZ')), 'X')
FROM stoklar WHERE stokkod = :stokkod AND COALESCE(:barkod, '') <> '';
-- ===================================================================== meetings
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

-- ===================================================================== new service slip, service history, all services and team services
-- Dates arrive as ISO 8601 UTC text (MarshalDate) and are stored in the server's local time;
-- the epoch is what the new-slip form sends for "no appointment" and is stored as NULL.

-- YeniServisFisi: open a slip for the firm, owned by the technician who opens it (rtekn); answers
-- the new slip number, or the failure text when there is no such firm.
-- @ServisFisiEkle value
SELECT COALESCE(MAX(afis), 'Servis Kaydı Başarısız')
FROM FINAL TABLE (INSERT INTO servisler (afis, tekn, kodu, tarih, saat, sisno, bildiren, rtarih, rsaat,
                                         rsaat2, rtekn, bariz, islah)
    SELECT CONCAT('S', LPAD(CAST(NEXT VALUE FOR servis_fisno AS VARCHAR), 4, '0')), :rtekn, kodu,
           CAST(CAST(:tarih AS TIMESTAMP WITH TIME ZONE) AS DATE),
           CAST(CAST(:saat AS TIMESTAMP WITH TIME ZONE) AS TIME), :sisno, :bildiren,
           CAST(CAST(NULLIF(:rtarih, '1970-01-01T00:00:00.000Z') AS TIMESTAMP WITH TIME ZONE) AS DATE),
           CAST(CAST(NULLIF(:rsaat, '1970-01-01T00:00:00.000Z') AS TIMESTAMP WITH TIME ZONE) AS TIME),
           CAST(CAST(NULLIF(:rsaat2, '1970-01-01T00:00:00.000Z') AS TIMESTAMP WITH TIME ZONE) AS TIME),
           :rtekn, :bariz, 'A'
    FROM firmalar WHERE kodu = :kodu);

-- YeniServisFisi: change the open slip; answers its number, or the failure text when the slip is
-- unknown or closed.
-- @ServisFisiGuncelle value
SELECT COALESCE(MAX(afis), 'Servis Kaydı Başarısız')
FROM FINAL TABLE (UPDATE servisler SET kodu = :kodu,
           tarih = CAST(CAST(:tarih AS TIMESTAMP WITH TIME ZONE) AS DATE),
           saat = CAST(CAST(:saat AS TIMESTAMP WITH TIME ZONE) AS TIME), sisno = :sisno, bildiren = :bildiren,
           rtarih = CAST(CAST(NULLIF(:rtarih, '1970-01-01T00:00:00.000Z') AS TIMESTAMP WITH TIME ZONE) AS DATE),
           rsaat = CAST(CAST(NULLIF(:rsaat, '1970-01-01T00:00:00.000Z') AS TIMESTAMP WITH TIME ZONE) AS TIME),
           rsaat2 = CAST(CAST(NULLIF(:rsaat2, '1970-01-01T00:00:00.000Z') AS TIMESTAMP WITH TIME ZONE) AS TIME),
           rtekn = :rtekn, bariz = :bariz
    WHERE afis = :afis AND NOT kapali);

-- ServisKaydiOlanFirmalarBulunanFirmalar: the firms with at least one service slip, by the
-- customer search's filters.
-- @ServisKaydiOlanFirmalariListele rows
SELECT COUNT(*) OVER () AS Sayi, kodu AS Kodu, firma AS Firma, adres AS Adres, telefon AS Telefon
FROM firmalar f
WHERE EXISTS (SELECT 1 FROM servisler s WHERE s.kodu = f.kodu)
  AND kodu LIKE CONCAT(:kodu, '%')
  AND UPPER(firma) LIKE UPPER(CONCAT('%', :firma, '%'))
  AND UPPER(adres) LIKE UPPER(CONCAT('%', :adres, '%'))
  AND (COALESCE(:ulke, '') IN ('', 'Tüm Ülkeler') OR ulke = :ulke)
  AND (COALESCE(:sehir, '') IN ('', 'Tüm Şehirler') OR sehir = :sehir)
  AND (COALESCE(:ilce, '') IN ('', 'Tüm İlçeler') OR ilce = :ilce)
  AND (COALESCE(:semt, '') IN ('', 'Tüm Semtler') OR semt = :semt)
ORDER BY kodu FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- ServisKaydiOlanFirmalarServisListesi: a firm's slips (of one device when sisno is given),
-- newest first.
-- @FirmaServisListesi rows
SELECT COUNT(*) OVER () AS Sayi, s.afis AS Afis, s.kodu AS Kodu, f.firma AS Firma, s.bildiren AS Bildiren,
       FORMATDATETIME(s.tarih, 'dd.MM.yyyy') AS Tarih, s.bariz AS Bariz
FROM servisler s LEFT JOIN firmalar f ON f.kodu = s.kodu
WHERE s.kodu = :kodu AND (COALESCE(:sisno, '') = '' OR s.sisno = :sisno)
ORDER BY s.tarih DESC, s.saat DESC, s.afis DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- TumServislerListesi: every slip, newest first, with its result and status code.
-- @TumServislerListesi rows
SELECT COUNT(*) OVER () AS Sayi, s.afis AS Afis, s.kodu AS Kodu, f.firma AS Firma, s.bildiren AS Bildiren,
       FORMATDATETIME(s.tarih, 'dd.MM.yyyy') AS Tarih, s.bariz AS Bariz, s.netice AS Netice, s.islah AS Islah
FROM servisler s LEFT JOIN firmalar f ON f.kodu = s.kodu
ORDER BY s.tarih DESC, s.saat DESC, s.afis DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- EkipServisleriListesi: the team's open slips; Vsaat tells whether work has started.
-- @EkipServisListesi rows
SELECT COUNT(*) OVER () AS Sayi,
       CASE WHEN s.vsaat IS NULL THEN 'Isebaslanmamis' ELSE 'Isebaslanmis' END AS Vsaat, s.islah AS Islah,
       s.afis AS Afis, s.kodu AS Kodu, f.firma AS Firma, s.bildiren AS Bildiren,
       FORMATDATETIME(s.tarih, 'dd.MM.yyyy') AS Tarih, s.bariz AS Bariz
FROM servisler s LEFT JOIN firmalar f ON f.kodu = s.kodu
WHERE s.ekipno = :ekipno AND NOT s.kapali
ORDER BY s.tarih DESC, s.saat DESC, s.afis DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- EkipIsYonlendirBulunanEkipler, YeniServisFisi: hand the slip to the team and its technicians
-- (a team without one keeps the slip's technician); answers the slip number, or an error text.
-- @EkipIsYonlendir value
SELECT COALESCE(MAX(afis), 'Servis Bulunamadı')
FROM FINAL TABLE (UPDATE servisler SET ekipno = :ekipno, tekn = COALESCE(NULLIF(:tekn, ''), tekn),
                  tekn2 = NULLIF(:tekn2, '') WHERE afis = :afis);

-- ===================================================================== teams, tasks, the daily work log and material requests

-- BulunanEkipler, EkipIsYonlendirBulunanEkipler: the service teams with their open slip counts.
-- @EkipListele rows
SELECT COUNT(*) OVER () AS Sayi, e.ekipno AS Ekipno, e.ekipbaslik AS EkipBaslik, e.tekn2 AS Tekn2, e.tekn AS Tekn,
       (SELECT COUNT(*) FROM servisler s WHERE s.ekipno = e.ekipno AND NOT s.kapali) AS Ekipissayisi
FROM ekipler e ORDER BY e.ekipno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- BulunanAktEkipler, EkipAktYonlendirBulunanEkipler: the activity teams with their open meeting
-- counts.
-- @AktEkipListele rows
SELECT COUNT(*) OVER () AS Sayi, e.ekipno AS Ekipno, e.ekipbaslik AS EkipBaslik, e.tekn2 AS Tekn2, e.tekn AS Tekn,
       (SELECT COUNT(*) FROM gorusmeler g WHERE g.ekipno = e.ekipno AND NOT g.kapali) AS Ekipissayisi
FROM akt_ekipler e ORDER BY e.ekipno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- EkipAktiviteleriListesi: the team's open meetings, newest first.
-- @EkipAktiviteListesi rows
SELECT COUNT(*) OVER () AS Sayi,
       CASE WHEN g.kapali THEN 'A' WHEN g.rtarih IS NOT NULL THEN '*' ELSE '' END AS Islah, g.gorusno AS Gorusno, g.kodu AS Kodu, f.firma AS Firma,
       g.gorusulen AS Gorusulen, FORMATDATETIME(g.tarih, 'dd.MM.yyyy') AS Tarih, g.aciklama AS GorusDetay
FROM gorusmeler g LEFT JOIN firmalar f ON f.kodu = g.kodu
WHERE g.ekipno = :ekipno AND NOT g.kapali
ORDER BY g.tarih DESC, g.gorusno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- EkipAktYonlendirBulunanEkipler: hand the meeting to the team and its staff (a team without
-- one keeps the meeting's); answers the meeting number, or an error text.
-- @AktiviteYonlendir value
SELECT COALESCE(MAX(gorusno), 'Görüşme Bulunamadı')
FROM FINAL TABLE (UPDATE gorusmeler SET ekipno = :ekipno, gorusen = COALESCE(NULLIF(:tekn, ''), gorusen),
                  gorusen2 = NULLIF(:tekn2, '') WHERE gorusno = :gorusno);

-- GorevListesi: the open tasks given to the personnel code (galan).
-- @AcikGorevlerim rows
SELECT COUNT(*) OVER () AS Sayi, refno AS Refno, galan AS Galan, gveren AS Gveren, gorev AS Gorev, kodu AS Kodu
FROM gorevler WHERE galan = :galan AND NOT kapali ORDER BY refno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- GorevDetayi: write the result on the open task; answers its number, or the failure text.
-- @GorevKaydet value
SELECT COALESCE(CAST(MAX(refno) AS VARCHAR), 'Görev Güncellenemedi')
FROM FINAL TABLE (UPDATE gorevler SET sonuc = :sonuc WHERE refno = CAST(:refno AS INT) AND NOT kapali);

-- GorevDetayi: close the open task with its result; answers its number, or the failure text.
-- @GorevKapat value
SELECT COALESCE(CAST(MAX(refno) AS VARCHAR), 'Görev Kapatılamadı')
FROM FINAL TABLE (UPDATE gorevler SET sonuc = :sonuc, kapali = TRUE
                  WHERE refno = CAST(:refno AS INT) AND NOT kapali);

-- GunlukIsAkisi: the work log, newest first.
-- @IsAkisi rows
SELECT loguser AS Loguser, FORMATDATETIME(logtarih, 'dd.MM.yyyy HH:mm') AS Logtarih, logacik AS Logacik,
       activity AS Activity, pkey AS Pkey, kodu AS Kodu
FROM is_akisi ORDER BY logtarih DESC, id DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- TalepYonetimi: request a quantity of a known stock; answers the tracking reference "TALEP_n",
-- or an error text when there is no such stock.
-- @TalepEkle value
SELECT CASE WHEN COUNT(*) > 0 THEN CONCAT('TALEP_', MAX(refno)) ELSE 'Stok Bulunamadı' END
FROM FINAL TABLE (INSERT INTO talepler (kullaniciadi, stokkod, miktar, birim, aciklama)
    SELECT :kullaniciadi, stokkod, CAST(REPLACE(:miktar, ',', '.') AS DECIMAL(14, 3)), COALESCE(:birim, ''),
           COALESCE(:aciklama, '')
    FROM stoklar WHERE stokkod = :stokkod);

-- TalepYonetimi: the user's requests, newest first.
-- @TaleplerimListesi rows
SELECT COUNT(*) OVER () AS Sayi, t.taleponay AS Taleponay, t.refno AS Refno, t.stokkod AS Stokkod,
       s.stokadi AS Stokadi, t.miktar AS Miktar
FROM talepler t LEFT JOIN stoklar s ON s.stokkod = t.stokkod
WHERE t.kullaniciadi = :kullaniciadi ORDER BY t.refno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- TalepYonetimi: delete a request not yet approved; "Talep Silindi" when one was deleted.
-- @TalepSil value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Talep Silindi' ELSE 'Talep Silinemedi' END
FROM OLD TABLE (DELETE FROM talepler WHERE refno = CAST(:refno AS INT) AND taleponay <> 'Onaylandı');
-- ===================================================================== customers, prospects and persons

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
FROM FINAL TABLE (UPDATE firmalar SET enlem = :enlem, boylam = :boylam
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

-- ===================================================================== devices: card, new device, linked systems, meter readings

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

-- ===================================================================== system messages and the staff map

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

-- ===================================================================== open services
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
ORDER BY s.tarih DESC, s.saat DESC, s.afis FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- Acikservislerimdetayi, ServisDetayi, EkipServisleriDetayi: one slip with its firm and device;
-- the ...boy fields are the longest fault, result and note texts the slip takes.
-- @AcikServisDetayi rows
SELECT s.kodu AS Kodu, COALESCE(f.firma, '') AS Firma, FORMATDATETIME(s.tarih, 'dd.MM.yyyy') AS Tarih,
       FORMATDATETIME(s.saat, 'HH:mm') AS Saat, s.sisno AS Sisno, s.bildiren AS Bildiren, s.rtekn AS Rtekn,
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

-- ===================================================================== service slip print, photos, check lists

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

-- ===================================================================== invoices and the account statement
-- Invoice dates are answered day/month/year with slashes, the form FaturaDetayi compares with.

-- TumSatisFaturalari ("Satış"), TumAlisFaturalari ("Alış"): the first "son" invoices of that
-- kind, newest first, with their totals in TL.
-- @FaturaListesi rows
SELECT COUNT(*) OVER () AS Sayi, f.fisno AS Fisno, f.kodu AS Kodu, m.firma AS Firma, f.pkodu AS Pkodu,
       FORMATDATETIME(f.tarih, 'dd/MM/yyyy') AS Tarih, f.aciklama AS Aciklama, t.toptutar AS Toptutar,
       t.isktutar AS Isktutar, t.aratutar AS Aratutar, f.dovkod AS Dovkod,
       t.kdv1top + t.kdv2top AS Kdvtop, t.aratutar + t.kdv1top + t.kdv2top AS Gentop
FROM faturalar f JOIN firmalar m ON m.kodu = f.kodu JOIN fatura_toplamlari t ON t.fisno = f.fisno
WHERE f.fisturu = :fisturu
ORDER BY f.tarih DESC, f.fisno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- FaturaKaydiOlanFirmalarFaturaListesi: the first "son" invoices of firm "kodu", both kinds.
-- @FirmaFaturaListesi rows
SELECT COUNT(*) OVER () AS Sayi, f.fisturu AS Fisturu, f.fisno AS Fisno, f.kodu AS Kodu, m.firma AS Firma,
       f.pkodu AS Pkodu, FORMATDATETIME(f.tarih, 'dd/MM/yyyy') AS Tarih, f.aciklama AS Aciklama,
       t.toptutar AS Toptutar, t.isktutar AS Isktutar, t.aratutar AS Aratutar, f.dovkod AS Dovkod,
       t.kdv1top + t.kdv2top AS Kdvtop, t.aratutar + t.kdv1top + t.kdv2top AS Gentop
FROM faturalar f JOIN firmalar m ON m.kodu = f.kodu JOIN fatura_toplamlari t ON t.fisno = f.fisno
WHERE f.kodu = :kodu
ORDER BY f.tarih DESC, f.fisno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- FaturaDetayi: the invoice's header and totals; no row when there is no such invoice.
-- @FaturaDetayi rows
SELECT f.kodu AS Kodu, m.firma AS Firma, FORMATDATETIME(f.tarih, 'dd/MM/yyyy') AS Tarih, f.evrakno AS Evrakno,
       FORMATDATETIME(f.sevktarihi, 'dd/MM/yyyy') AS Sevktarihi, f.sevkyeri AS Sevkyeri, f.ok1 AS Ok1,
       f.ok2 AS Ok2, f.pkodu AS Pkodu, f.aciklama AS Aciklama, t.toptutar AS Toptutar,
       t.isktutar AS Isktutar, t.aratutar AS Aratutar, t.kdv1 AS Kdv1, t.kdv1top AS Kdv1top,
       t.kdv2 AS Kdv2, t.kdv2top AS Kdv2top, t.aratutar + t.kdv1top + t.kdv2top AS Gentop
FROM faturalar f JOIN firmalar m ON m.kodu = f.kodu JOIN fatura_toplamlari t ON t.fisno = f.fisno
WHERE f.fisno = :fisno;

-- FaturaDetayi: the first "son" lines of the invoice.
-- @FaturaKalemleriListele rows
SELECT COUNT(*) OVER () AS Sayi, refno AS Refno, stokkod AS Stokkod, cinsi AS Cinsi, miktar AS Miktar,
       birim AS Birim, fiyat AS Fiyat, tutar AS Tutar, pcinsi AS Pcinsi, tutartl AS Tutartl, nettutar AS Nettutar
FROM fatura_kalem_tutarlari WHERE fisno = :fisno
ORDER BY refno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- FaturaKaydiOlanFirmalarBulunanFirmalar: the firms with invoices, searched as TumFirmalariListele.
-- @FaturaKaydiOlanFirmalariListele rows
SELECT COUNT(*) OVER () AS Sayi, kodu AS Kodu, firma AS Firma, adres AS Adres, telefon AS Telefon
FROM firmalar
WHERE kodu IN (SELECT f.kodu FROM faturalar f)
  AND kodu LIKE CONCAT(:kodu, '%')
  AND UPPER(firma) LIKE UPPER(CONCAT('%', :firma, '%'))
  AND UPPER(adres) LIKE UPPER(CONCAT('%', :adres, '%'))
  AND (COALESCE(:ulke, '') IN ('', 'Tüm Ülkeler') OR ulke = :ulke)
  AND (COALESCE(:sehir, '') IN ('', 'Tüm Şehirler') OR sehir = :sehir)
  AND (COALESCE(:ilce, '') IN ('', 'Tüm İlçeler') OR ilce = :ilce)
  AND (COALESCE(:semt, '') IN ('', 'Tüm Semtler') OR semt = :semt)
ORDER BY kodu FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- CariEkstre: the firm's balance in TL followed by its side, "B" (debtor) or "A" (creditor);
-- a settled account is "0.00".
-- @FirmaCariEkstresi value
SELECT CONCAT(CAST(ABS(s) AS DECIMAL(14, 2)), CASE WHEN s > 0 THEN ' B' WHEN s < 0 THEN ' A' ELSE '' END)
FROM (SELECT COALESCE(SUM(CASE WHEN ba = 'B' THEN tutartl ELSE -tutartl END), 0) AS s
      FROM cari_hareketler WHERE kodu = :kodu);

-- CariHareketler: the first "son" transactions of the firm, oldest first.
-- @CariHareketlerListesi rows
SELECT COUNT(*) OVER () AS Sayi, aciklama AS Aciklama, FORMATDATETIME(htarih, 'dd.MM.yyyy') AS Htarih,
       tutar AS Tutar, dovkod AS Dovkod, tutartl AS Tutartl, ba AS BA, ka AS KA
FROM cari_hareketler c WHERE kodu = :kodu
ORDER BY c.htarih, c.refno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- ===================================================================== waybills and goods delivery
-- Waybill dates are answered as invoice dates are (day/month/year with slashes).

-- TumSatisIrsaliyeleri ("Satış"), TumAlisIrsaliyeleri ("Alış"): the first "son" waybills of
-- that type, newest first, with their totals in TL.
-- @IrsaliyeListesi rows
SELECT COUNT(*) OVER () AS Sayi, i.fisno AS Fisno, i.kodu AS Kodu, m.firma AS Firma, i.pkodu AS Pkodu,
       FORMATDATETIME(i.tarih, 'dd/MM/yyyy') AS Tarih, i.aciklama AS Aciklama, t.toptutar AS Toptutar,
       t.isktutar AS Isktutar, t.aratutar AS Aratutar, i.dovkod AS Dovkod,
       t.kdv1top + t.kdv2top AS Kdvtop, t.aratutar + t.kdv1top + t.kdv2top AS Gentop
FROM irsaliyeler i JOIN firmalar m ON m.kodu = i.kodu JOIN irsaliye_toplamlari t ON t.fisno = i.fisno
WHERE i.fisturu = :fisturu
ORDER BY i.tarih DESC, i.fisno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- IrsaliyeKaydiOlanFirmalarIrsaliyeListesi: the first "son" waybills of firm "kodu", every type.
-- @FirmaIrsaliyeListesi rows
SELECT COUNT(*) OVER () AS Sayi, i.fisturu AS Fisturu, i.fisno AS Fisno, i.kodu AS Kodu, m.firma AS Firma,
       i.pkodu AS Pkodu, FORMATDATETIME(i.tarih, 'dd/MM/yyyy') AS Tarih, i.aciklama AS Aciklama,
       t.toptutar AS Toptutar, t.isktutar AS Isktutar, t.aratutar AS Aratutar, i.dovkod AS Dovkod,
       t.kdv1top + t.kdv2top AS Kdvtop, t.aratutar + t.kdv1top + t.kdv2top AS Gentop
FROM irsaliyeler i JOIN firmalar m ON m.kodu = i.kodu JOIN irsaliye_toplamlari t ON t.fisno = i.fisno
WHERE i.kodu = :kodu
ORDER BY i.tarih DESC, i.fisno DESC FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- IrsaliyeDetayi: the waybill's header and totals; no row when there is no such waybill.
-- @IrsaliyeDetayi rows
SELECT i.kodu AS Kodu, m.firma AS Firma, FORMATDATETIME(i.tarih, 'dd/MM/yyyy') AS Tarih, i.evrakno AS Evrakno,
       FORMATDATETIME(i.sevktarihi, 'dd/MM/yyyy') AS Sevktarihi, i.sevkyeri AS Sevkyeri, i.ok1 AS Ok1,
       i.ok2 AS Ok2, i.pkodu AS Pkodu, i.aciklama AS Aciklama, t.toptutar AS Toptutar,
       t.isktutar AS Isktutar, t.aratutar AS Aratutar, t.kdv1 AS Kdv1, t.kdv1top AS Kdv1top,
       t.kdv2 AS Kdv2, t.kdv2top AS Kdv2top, t.aratutar + t.kdv1top + t.kdv2top AS Gentop
FROM irsaliyeler i JOIN firmalar m ON m.kodu = i.kodu JOIN irsaliye_toplamlari t ON t.fisno = i.fisno
WHERE CAST(i.fisno AS VARCHAR) = :fisno;

-- IrsaliyeDetayi: the first "son" lines of the waybill.
-- @IrsaliyeKalemleriListele rows
SELECT COUNT(*) OVER () AS Sayi, refno AS Refno, stokkod AS Stokkod, cinsi AS Cinsi, miktar AS Miktar,
       birim AS Birim, fiyat AS Fiyat, tutar AS Tutar, pcinsi AS Pcinsi, tutartl AS Tutartl, nettutar AS Nettutar
FROM irsaliye_kalem_tutarlari WHERE CAST(fisno AS VARCHAR) = :fisno
ORDER BY refno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- IrsaliyeKaydiOlanFirmalarBulunanFirmalar: the firms with waybills, searched as TumFirmalariListele.
-- @IrsaliyeKaydiOlanFirmalariListele rows
SELECT COUNT(*) OVER () AS Sayi, kodu AS Kodu, firma AS Firma, adres AS Adres, telefon AS Telefon
FROM firmalar
WHERE kodu IN (SELECT i.kodu FROM irsaliyeler i)
  AND kodu LIKE CONCAT(:kodu, '%')
  AND UPPER(firma) LIKE UPPER(CONCAT('%', :firma, '%'))
  AND UPPER(adres) LIKE UPPER(CONCAT('%', :adres, '%'))
  AND (COALESCE(:ulke, '') IN ('', 'Tüm Ülkeler') OR ulke = :ulke)
  AND (COALESCE(:sehir, '') IN ('', 'Tüm Şehirler') OR sehir = :sehir)
  AND (COALESCE(:ilce, '') IN ('', 'Tüm İlçeler') OR ilce = :ilce)
  AND (COALESCE(:semt, '') IN ('', 'Tüm Semtler') OR semt = :semt)
ORDER BY kodu FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- IrsaliyeOlustur: the company's rule for a line above the depot's balance ("K", "U" or other).
-- @StokBakiyeKontrol value
SELECT MAX(kural) FROM stok_bakiye_kontrolu;

-- IrsaliyeOlustur: add a line of stock "stokkod" to waybill "fisno", or to a new waybill of the
-- firm, type and direction sent when fisno is 0, moving the quantity in or out of the depot at
-- the stock's price. Answers the waybill's number, or 0 when the stock or the waybill is unknown.
-- @IrsaliyeKaydet value
INSERT INTO irsaliyeler (fisno, fisturu, gc, kodu, aciklama)
SELECT n, :fisturu, :gc, :kodu, COALESCE(:aciklama, '')
FROM (SELECT COALESCE(MAX(fisno), 0) + 1 AS n FROM irsaliyeler) x
WHERE CAST(:fisno AS INT) = 0 AND EXISTS (SELECT 1 FROM stoklar WHERE stokkod = :stokkod);
MERGE INTO depo_bakiyeleri (depokod, stokkod, bakiye) KEY (depokod, stokkod)
SELECT :depokod, s.stokkod,
       COALESCE((SELECT b.bakiye FROM depo_bakiyeleri b WHERE b.depokod = :depokod AND b.stokkod = s.stokkod), 0)
       + CASE i.gc WHEN 'G' THEN 1 ELSE -1 END * CAST(:miktar AS DECIMAL(14, 2))
FROM stoklar s JOIN irsaliyeler i
  ON i.fisno = CASE WHEN CAST(:fisno AS INT) = 0 THEN (SELECT MAX(fisno) FROM irsaliyeler) ELSE CAST(:fisno AS INT) END
WHERE s.stokkod = :stokkod;
SELECT COALESCE(MAX(fisno), 0)
FROM FINAL TABLE (INSERT INTO irsaliye_kalemleri (fisno, stokkod, cinsi, miktar, birim, fiyat, pcinsi, dovkur,
                                                  kdv, depokod, rafkodu, stokaciklama)
                  SELECT i.fisno, s.stokkod, s.stokadi, CAST(:miktar AS DECIMAL(14, 2)), COALESCE(:birim, s.birim),
                         s.satfiyat, CASE WHEN s.satpcns = 'L' THEN '' ELSE s.satpcns END,
                         COALESCE((SELECT d.dovkur FROM doviz_kurlari d WHERE d.dovkod = s.satpcns), 1),
                         COALESCE(CAST(:kdv AS INT), s.kdv), :depokod, COALESCE(:rafkodu, ''),
                         COALESCE(:stokaciklama, '')
                  FROM stoklar s JOIN irsaliyeler i
                    ON i.fisno = CASE WHEN CAST(:fisno AS INT) = 0 THEN (SELECT MAX(fisno) FROM irsaliyeler)
                                      ELSE CAST(:fisno AS INT) END
                  WHERE s.stokkod = :stokkod);

-- IrsaliyeOlustur: the first "son" lines of waybill "ifisno" (none while it is 0).
-- @IrsaliyeKalemleri rows
SELECT COUNT(*) OVER () AS Sayi, fisno AS Fisno, refno AS Refno, stokkod AS Stokkod, cinsi AS Stokadi,
       miktar AS Miktar
FROM irsaliye_kalemleri WHERE fisno = CAST(:ifisno AS INT)
ORDER BY refno FETCH FIRST CAST(:son AS INT) ROWS ONLY;

-- IrsaliyeOlustur: delete line "refno" of waybill "ifisno", putting its stock move back; the
-- waybill goes with its last line. "Stok Silindi", "İrsaliye Silindi", or an error text.
-- @IrsaliyeKalemiSil value
UPDATE depo_bakiyeleri b
SET bakiye = bakiye + (SELECT CASE i.gc WHEN 'G' THEN -1 ELSE 1 END * k.miktar
                       FROM irsaliye_kalemleri k JOIN irsaliyeler i ON i.fisno = k.fisno
                       WHERE k.fisno = CAST(:ifisno AS INT) AND k.refno = CAST(:refno AS INT))
WHERE EXISTS (SELECT 1 FROM irsaliye_kalemleri k WHERE k.fisno = CAST(:ifisno AS INT)
              AND k.refno = CAST(:refno AS INT) AND k.depokod = b.depokod AND k.stokkod = b.stokkod);
DELETE FROM irsaliyeler
WHERE fisno = CAST(:ifisno AS INT)
  AND EXISTS (SELECT 1 FROM irsaliye_kalemleri k WHERE k.fisno = CAST(:ifisno AS INT) AND k.refno = CAST(:refno AS INT))
  AND NOT EXISTS (SELECT 1 FROM irsaliye_kalemleri k WHERE k.fisno = CAST(:ifisno AS INT) AND k.refno <> CAST(:refno AS INT));
SELECT CASE WHEN COUNT(*) = 0 THEN 'İrsaliye Kalemi Bulunamadı'
            WHEN NOT EXISTS (SELECT 1 FROM irsaliyeler WHERE fisno = CAST(:ifisno AS INT)) THEN 'İrsaliye Silindi'
            ELSE 'Stok Silindi' END
FROM OLD TABLE (DELETE FROM irsaliye_kalemleri WHERE fisno = CAST(:ifisno AS INT) AND refno = CAST(:refno AS INT));

-- MalTeslimSorgu: the waybill ("Irsaliye") or invoice ("Fatura") numbered "fisno".
-- @FisDetayiMalTeslim rows
SELECT b.fisno AS Fisno, b.kodu AS Kodu, m.firma AS Firma, FORMATDATETIME(b.tarih, 'dd/MM/yyyy') AS Tarih,
       b.fisturu AS Fisturu
FROM teslim_belgeleri b JOIN firmalar m ON m.kodu = b.kodu
WHERE b.belge = :fisturu AND b.fisno = :fisno;

-- MalTeslim: the document's stocks with what is still to deliver (empty when all is delivered).
-- @MalTeslimKontrol rows
SELECT COUNT(*) OVER () AS Sayi, MIN(k.refno) AS Refno, k.stokkod AS Stokkod, MIN(k.cinsi) AS Stokadi,
       NULLIF(SUM(k.miktar) - COALESCE((SELECT SUM(t.miktar) FROM mal_teslimleri t WHERE t.fisturu = :fisturu
                                        AND t.fisno = :fisno AND t.stokkod = k.stokkod), 0), 0) AS Miktar
FROM teslim_kalemleri k
WHERE k.belge = :fisturu AND k.fisno = :fisno
GROUP BY k.stokkod ORDER BY MIN(k.refno);

-- MalTeslim: record a delivery of the stock whose code or barcode is "stbarkod" against the
-- document: "Kaydedildi", "Stok Bulunamadı", or "Yanlis" when the stock is not on it.
-- @MalTeslimKaydi value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Kaydedildi'
            WHEN NOT EXISTS (SELECT 1 FROM stoklar s WHERE s.stokkod = :stbarkod
                             OR s.stokkod IN (SELECT k.stokkod FROM barkodlar k WHERE k.barkod = :stbarkod))
                 THEN 'Stok Bulunamadı'
            ELSE 'Yanlis' END
FROM FINAL TABLE (INSERT INTO mal_teslimleri (fisturu, fisno, stokkod, miktar, kodu, malteslimfistipi, teslimeden, aciklama)
                  SELECT :fisturu, :fisno, s.stokkod, CAST(:miktar AS DECIMAL(14, 2)), COALESCE(:kodu, ''),
                         COALESCE(:malteslimfistipi, ''), COALESCE(:teslimeden, ''), COALESCE(:aciklama, '')
                  FROM stoklar s
                  WHERE (s.stokkod = :stbarkod
                         OR s.stokkod IN (SELECT k.stokkod FROM barkodlar k WHERE k.barkod = :stbarkod))
                    AND EXISTS (SELECT 1 FROM teslim_kalemleri d WHERE d.belge = :fisturu AND d.fisno = :fisno
                                AND d.stokkod = s.stokkod));

-- MalTeslim: take back the stock's last delivery ("sil" = "Tek") or all of them ("Tumu");
-- "Silindi" when something was taken back.
-- @MalTeslimhSil value
SELECT CASE WHEN COUNT(*) > 0 THEN 'Silindi' ELSE 'Teslim Bulunamadı' END
FROM OLD TABLE (DELETE FROM mal_teslimleri
                WHERE fisturu = :fisturu AND fisno = :fisno AND stokkod = :stokkod
                  AND (:sil = 'Tumu' OR refno = (SELECT MAX(t.refno) FROM mal_teslimleri t WHERE t.fisturu = :fisturu
                                                 AND t.fisno = :fisno AND t.stokkod = :stokkod)));

-- ===================================================================== quotes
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
        teklifkonu, gecertar, hazirlaya2, takipte, vazgecildi, rakipsat, revizyon, tekkabul, teslimedildi, kabultar,
        kabuleden, aciklama, toptutar, isktutar, aratutar, fkdv, kdvtop1, kkdv, kdvtop2, gentop)
    SELECT CONCAT('T', LPAD(CAST(NEXT VALUE FOR teklif_no AS VARCHAR), 4, '0')), :hazirlayan, kodu,
        CAST(CAST(:tarih AS TIMESTAMP WITH TIME ZONE) AS DATE), :evrakno, :dovkod, :gorusulen, :odemesekli,
        :teklifkonu, CAST(CAST(NULLIF(:gecertar, '') AS TIMESTAMP WITH TIME ZONE) AS DATE), :hazirlaya2, :takipte,
        :vazgecildi, :rakipsat, :revizyon, :tekkabul, :teslimedildi,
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
        tekkabul = :tekkabul, teslimedildi = :teslimedildi,
        kabultar = CAST(CAST(NULLIF(:kabultar, '') AS TIMESTAMP WITH TIME ZONE) AS DATE),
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

-- ===================================================================== orders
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
