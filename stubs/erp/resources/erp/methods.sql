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

-- ===================================================================== invoices and the account statement (issue 17)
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

-- ===================================================================== waybills and goods delivery (issue 18)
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
