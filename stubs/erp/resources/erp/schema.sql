-- Stand-in for the company's ASMX web service (mservice.asmx), which can't be had here:
-- the tables behind the methods in methods.sql (H2; identifiers keep their case and match
-- case-insensitively). One company's data: the firmakodu the app sends is not a key here.

-- Users of the service: login name (pref "kulladi"), password, chosen theme code.
CREATE TABLE kullanicilar (
    kadi  VARCHAR(50) PRIMARY KEY,
    sifre VARCHAR(50) NOT NULL,
    tema  VARCHAR(5) DEFAULT '' NOT NULL
);

-- Dashboard shortcuts per login name: title, activity class name, R.drawable id as text.
CREATE TABLE kisayollar (
    id     INT AUTO_INCREMENT PRIMARY KEY,
    kadi   VARCHAR(50) NOT NULL,
    scname VARCHAR(100) NOT NULL,
    sclink VARCHAR(200) NOT NULL,
    scicon VARCHAR(20) NOT NULL,
    UNIQUE (kadi, scname)
);

-- Records counted on the dashboard (Sayilar). The owner columns hold the personnel code
-- (pref "kullaniciadi"), messages are addressed to a user number (pref "KNO").
CREATE TABLE servisler (
    afis   VARCHAR(20) PRIMARY KEY,
    tekn   VARCHAR(20) NOT NULL,
    kapali BOOLEAN DEFAULT FALSE NOT NULL
);

CREATE TABLE gorusmeler (
    gorusno VARCHAR(20) PRIMARY KEY,
    gorusen VARCHAR(20) NOT NULL,
    kapali  BOOLEAN DEFAULT FALSE NOT NULL
);

CREATE TABLE teklifler (
    fisno      VARCHAR(20) PRIMARY KEY,
    hazirlayan VARCHAR(20) NOT NULL,
    kapali     BOOLEAN DEFAULT FALSE NOT NULL
);

CREATE TABLE siparisler (
    sipno   VARCHAR(20) PRIMARY KEY,
    sipalan VARCHAR(20) NOT NULL,
    kapali  BOOLEAN DEFAULT FALSE NOT NULL
);

CREATE TABLE mesajlar (
    msgid   INT AUTO_INCREMENT PRIMARY KEY,
    kimekno VARCHAR(20) NOT NULL,
    okundu  BOOLEAN DEFAULT FALSE NOT NULL
);

CREATE TABLE gorevler (
    refno  INT AUTO_INCREMENT PRIMARY KEY,
    galan  VARCHAR(20) NOT NULL,
    kapali BOOLEAN DEFAULT FALSE NOT NULL
);

CREATE TABLE sistem_mesajlari (
    id    INT AUTO_INCREMENT PRIMARY KEY,
    pkodu VARCHAR(20) NOT NULL
);

-- ===================================================================== customer search pickers (Musteriler)

-- Places the country, city, district and neighbourhood pickers list: one row per neighbourhood.
CREATE TABLE yerler (
    ulke  VARCHAR(50) NOT NULL,
    sehir VARCHAR(50) NOT NULL,
    ilce  VARCHAR(50) NOT NULL,
    semt  VARCHAR(50) NOT NULL,
    PRIMARY KEY (ulke, sehir, ilce, semt)
);

-- ===================================================================== messages (MesajListesi, MesajDetayi)

-- The dashboard's messages get their sender (user number and name), receiver name, text, date.
ALTER TABLE mesajlar ADD COLUMN (
    kimdenkno VARCHAR(20) DEFAULT '' NOT NULL,
    kimden    VARCHAR(100) DEFAULT '' NOT NULL,
    kime      VARCHAR(100) DEFAULT '' NOT NULL,
    msgtxt    VARCHAR(2000) DEFAULT '' NOT NULL,
    tarih     TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

-- ===================================================================== exchange rates (DovizKurlariListesi)

-- Today's rate per currency code (L, D, E, S as the stock lines store them).
CREATE TABLE doviz_kurlari (
    dovkod VARCHAR(1) PRIMARY KEY,
    dovkur DECIMAL(12, 4) NOT NULL
);

-- ===================================================================== signatures (MusteriImza, TeknisyenImza)

-- The customer's signature on a service slip, a Base64 PNG.
ALTER TABLE servisler ADD COLUMN musteriimza CLOB;

-- Technicians by personnel code (pref "kullaniciadi"), with the signature printed on their slips.
CREATE TABLE teknisyenler (
    tekn VARCHAR(20) PRIMARY KEY,
    imza CLOB
);

-- ===================================================================== shared: firms, persons, devices, stock, depots

-- Firm cards by code: customers (ckp "K") and prospects ("P"). Areas add their own columns with
-- ALTER TABLE ... ADD COLUMN IF NOT EXISTS.
CREATE TABLE firmalar (
    kodu    VARCHAR(20) PRIMARY KEY,
    ckp     VARCHAR(1) DEFAULT 'K' NOT NULL,
    firma   VARCHAR(200) NOT NULL,
    adres   VARCHAR(500) DEFAULT '' NOT NULL,
    ulke    VARCHAR(50) DEFAULT '' NOT NULL,
    sehir   VARCHAR(50) DEFAULT '' NOT NULL,
    ilce    VARCHAR(50) DEFAULT '' NOT NULL,
    semt    VARCHAR(50) DEFAULT '' NOT NULL,
    telefon VARCHAR(30) DEFAULT '' NOT NULL
);

-- Contact persons of a firm (ustkodu); a person's code is the name the app sends as kodu.
CREATE TABLE kisiler (
    kodu    VARCHAR(100) PRIMARY KEY,
    ustkodu VARCHAR(20) NOT NULL,
    telefon VARCHAR(30) DEFAULT '' NOT NULL,
    ceptel  VARCHAR(30) DEFAULT '' NOT NULL
);

-- Devices (systems) by system number, each at a firm (kodu).
CREATE TABLE cihazlar (
    sisno  VARCHAR(30) PRIMARY KEY,
    kodu   VARCHAR(20) NOT NULL,
    serino VARCHAR(50) DEFAULT '' NOT NULL,
    marka  VARCHAR(50) DEFAULT '' NOT NULL,
    model  VARCHAR(50) DEFAULT '' NOT NULL
);

-- Stock cards, their barcodes, depots (ilgili = the user number responsible), balances, shelves.
CREATE TABLE stoklar (
    stokkod  VARCHAR(30) PRIMARY KEY,
    stokadi  VARCHAR(200) NOT NULL,
    birim    VARCHAR(20) DEFAULT 'ADET' NOT NULL,
    kdv      INT DEFAULT 18 NOT NULL,
    satfiyat DECIMAL(14, 4) DEFAULT 0 NOT NULL,
    satpcns  VARCHAR(1) DEFAULT 'L' NOT NULL,
    grupkodu VARCHAR(30) DEFAULT '' NOT NULL,
    cinsi2   VARCHAR(200) DEFAULT '' NOT NULL,
    aciklama VARCHAR(500) DEFAULT '' NOT NULL,
    rafkodu  VARCHAR(30) DEFAULT '' NOT NULL
);

CREATE TABLE barkodlar (
    barkod  VARCHAR(50) PRIMARY KEY,
    stokkod VARCHAR(30) NOT NULL
);

CREATE TABLE depolar (
    depokod VARCHAR(20) PRIMARY KEY,
    depoadi VARCHAR(100) NOT NULL,
    ilgili  VARCHAR(20) DEFAULT '' NOT NULL
);

CREATE TABLE depo_bakiyeleri (
    depokod VARCHAR(20) NOT NULL,
    stokkod VARCHAR(30) NOT NULL,
    bakiye  DECIMAL(14, 3) DEFAULT 0 NOT NULL,
    PRIMARY KEY (depokod, stokkod)
);

CREATE TABLE raflar (
    rafkodu VARCHAR(30) PRIMARY KEY,
    rafadi  VARCHAR(100) NOT NULL
);

-- ===================================================================== invoices and the account statement (issue 17)

-- Invoices by slip number: sales ("Satış") and purchase ("Alış"), the firm (kodu), the
-- representative (pkodu), document number, shipping date and place, two special codes (ok1,
-- ok2) and the currency the totals are shown in.
CREATE TABLE faturalar (
    fisno      VARCHAR(20) PRIMARY KEY,
    fisturu    VARCHAR(10) NOT NULL,
    kodu       VARCHAR(20) NOT NULL,
    tarih      DATE NOT NULL,
    evrakno    VARCHAR(30) DEFAULT '' NOT NULL,
    sevktarihi DATE,
    sevkyeri   VARCHAR(200) DEFAULT '' NOT NULL,
    ok1        VARCHAR(30) DEFAULT '' NOT NULL,
    ok2        VARCHAR(30) DEFAULT '' NOT NULL,
    pkodu      VARCHAR(20) DEFAULT '' NOT NULL,
    aciklama   VARCHAR(500) DEFAULT '' NOT NULL,
    dovkod     VARCHAR(1) DEFAULT 'L' NOT NULL
);

-- Invoice lines: quantity, unit price in the line's currency (pcinsi: its code, empty for TL;
-- dovkur: its rate), VAT rate and the discount in TL.
CREATE TABLE fatura_kalemleri (
    refno   INT AUTO_INCREMENT PRIMARY KEY,
    fisno   VARCHAR(20) NOT NULL,
    stokkod VARCHAR(30) NOT NULL,
    cinsi   VARCHAR(200) DEFAULT '' NOT NULL,
    miktar  DECIMAL(14, 2) NOT NULL,
    birim   VARCHAR(20) DEFAULT 'ADET' NOT NULL,
    fiyat   DECIMAL(14, 2) NOT NULL,
    pcinsi  VARCHAR(50) DEFAULT '' NOT NULL,
    dovkur  DECIMAL(12, 4) DEFAULT 1 NOT NULL,
    kdv     INT DEFAULT 18 NOT NULL,
    iskonto DECIMAL(14, 2) DEFAULT 0 NOT NULL
);

-- Line amounts: tutar in the line's currency, tutartl in TL, nettutar after the discount, with
-- the invoice's lowest VAT rate (kdv1).
CREATE VIEW fatura_kalem_tutarlari AS
SELECT k.*, k.miktar * k.fiyat AS tutar, CAST(k.miktar * k.fiyat * k.dovkur AS DECIMAL(14, 2)) AS tutartl,
       CAST(k.miktar * k.fiyat * k.dovkur - k.iskonto AS DECIMAL(14, 2)) AS nettutar,
       MIN(k.kdv) OVER (PARTITION BY k.fisno) AS kdv1
FROM fatura_kalemleri k;

-- Invoice totals in TL from its lines: gross, discount, net, the VAT of the lowest rate (kdv1)
-- and of the others (kdv2, the highest of them).
CREATE VIEW fatura_toplamlari AS
SELECT f.fisno, COALESCE(SUM(k.tutartl), 0) AS toptutar, COALESCE(SUM(k.iskonto), 0) AS isktutar,
       COALESCE(SUM(k.nettutar), 0) AS aratutar, COALESCE(MIN(k.kdv1), 0) AS kdv1,
       CAST(COALESCE(SUM(CASE WHEN k.kdv = k.kdv1 THEN k.nettutar * k.kdv / 100 END), 0) AS DECIMAL(14, 2)) AS kdv1top,
       COALESCE(MAX(CASE WHEN k.kdv <> k.kdv1 THEN k.kdv END), 0) AS kdv2,
       CAST(COALESCE(SUM(CASE WHEN k.kdv <> k.kdv1 THEN k.nettutar * k.kdv / 100 END), 0) AS DECIMAL(14, 2)) AS kdv2top
FROM faturalar f LEFT JOIN fatura_kalem_tutarlari k ON k.fisno = f.fisno
GROUP BY f.fisno;

-- A firm's account transactions: amount in its currency and in TL, side (ba: B debit, A
-- credit) and ka ("B" marks a row the list colours by its side).
CREATE TABLE cari_hareketler (
    refno    INT AUTO_INCREMENT PRIMARY KEY,
    kodu     VARCHAR(20) NOT NULL,
    htarih   DATE NOT NULL,
    aciklama VARCHAR(200) DEFAULT '' NOT NULL,
    tutar    DECIMAL(14, 2) NOT NULL,
    dovkod   VARCHAR(1) DEFAULT 'L' NOT NULL,
    tutartl  DECIMAL(14, 2) NOT NULL,
    ba       VARCHAR(1) NOT NULL,
    ka       VARCHAR(1) DEFAULT 'B' NOT NULL
);

-- ===================================================================== waybills and goods delivery (issue 18)

-- Waybills by number: type ("Satış", "Alış", "İade alınan", ...), stock direction (gc: G in,
-- C out), firm, date, document number, shipping date and place, special codes, representative,
-- note and the currency the totals are shown in.
CREATE TABLE irsaliyeler (
    fisno      INT PRIMARY KEY,
    fisturu    VARCHAR(20) NOT NULL,
    gc         VARCHAR(1) NOT NULL,
    kodu       VARCHAR(20) NOT NULL,
    tarih      DATE DEFAULT CURRENT_DATE NOT NULL,
    evrakno    VARCHAR(30) DEFAULT '' NOT NULL,
    sevktarihi DATE,
    sevkyeri   VARCHAR(200) DEFAULT '' NOT NULL,
    ok1        VARCHAR(30) DEFAULT '' NOT NULL,
    ok2        VARCHAR(30) DEFAULT '' NOT NULL,
    pkodu      VARCHAR(20) DEFAULT '' NOT NULL,
    aciklama   VARCHAR(500) DEFAULT '' NOT NULL,
    dovkod     VARCHAR(1) DEFAULT 'L' NOT NULL
);

-- Waybill lines: the stock moved in or out of a depot (and shelf), quantity, unit, VAT, the
-- stock's price in its currency when written (pcinsi: its code, empty for TL; dovkur: its
-- rate), discount in TL and the line's note.
CREATE TABLE irsaliye_kalemleri (
    refno        INT AUTO_INCREMENT PRIMARY KEY,
    fisno        INT NOT NULL,
    stokkod      VARCHAR(30) NOT NULL,
    cinsi        VARCHAR(200) DEFAULT '' NOT NULL,
    miktar       DECIMAL(14, 2) NOT NULL,
    birim        VARCHAR(20) DEFAULT 'ADET' NOT NULL,
    fiyat        DECIMAL(14, 2) DEFAULT 0 NOT NULL,
    pcinsi       VARCHAR(50) DEFAULT '' NOT NULL,
    dovkur       DECIMAL(12, 4) DEFAULT 1 NOT NULL,
    kdv          INT DEFAULT 18 NOT NULL,
    iskonto      DECIMAL(14, 2) DEFAULT 0 NOT NULL,
    depokod      VARCHAR(20) DEFAULT '' NOT NULL,
    rafkodu      VARCHAR(30) DEFAULT '' NOT NULL,
    stokaciklama VARCHAR(500) DEFAULT '' NOT NULL
);

-- Line amounts and waybill totals, worked out as for invoices (fatura_kalem_tutarlari,
-- fatura_toplamlari).
CREATE VIEW irsaliye_kalem_tutarlari AS
SELECT k.*, k.miktar * k.fiyat AS tutar, CAST(k.miktar * k.fiyat * k.dovkur AS DECIMAL(14, 2)) AS tutartl,
       CAST(k.miktar * k.fiyat * k.dovkur - k.iskonto AS DECIMAL(14, 2)) AS nettutar,
       MIN(k.kdv) OVER (PARTITION BY k.fisno) AS kdv1
FROM irsaliye_kalemleri k;

CREATE VIEW irsaliye_toplamlari AS
SELECT i.fisno, COALESCE(SUM(k.tutartl), 0) AS toptutar, COALESCE(SUM(k.iskonto), 0) AS isktutar,
       COALESCE(SUM(k.nettutar), 0) AS aratutar, COALESCE(MIN(k.kdv1), 0) AS kdv1,
       CAST(COALESCE(SUM(CASE WHEN k.kdv = k.kdv1 THEN k.nettutar * k.kdv / 100 END), 0) AS DECIMAL(14, 2)) AS kdv1top,
       COALESCE(MAX(CASE WHEN k.kdv <> k.kdv1 THEN k.kdv END), 0) AS kdv2,
       CAST(COALESCE(SUM(CASE WHEN k.kdv <> k.kdv1 THEN k.nettutar * k.kdv / 100 END), 0) AS DECIMAL(14, 2)) AS kdv2top
FROM irsaliyeler i LEFT JOIN irsaliye_kalem_tutarlari k ON k.fisno = i.fisno
GROUP BY i.fisno;

-- The company's rule for a waybill line above the depot's balance: "K" forbids it, "U" warns
-- first, anything else allows it.
CREATE TABLE stok_bakiye_kontrolu (
    kural VARCHAR(1) NOT NULL
);

-- Documents goods are delivered against (MalTeslimSorgu's fisturu "Irsaliye" or "Fatura") and
-- their lines.
CREATE VIEW teslim_belgeleri AS
SELECT 'Irsaliye' AS belge, CAST(fisno AS VARCHAR) AS fisno, kodu, tarih, fisturu FROM irsaliyeler
UNION ALL
SELECT 'Fatura', fisno, kodu, tarih, fisturu FROM faturalar;

CREATE VIEW teslim_kalemleri AS
SELECT 'Irsaliye' AS belge, CAST(fisno AS VARCHAR) AS fisno, refno, stokkod, cinsi, miktar FROM irsaliye_kalemleri
UNION ALL
SELECT 'Fatura', fisno, refno, stokkod, cinsi, miktar FROM fatura_kalemleri;

-- Goods delivered (or received) against a document's lines, one row per scan: the firm, which
-- way (malteslimfistipi: "Verilen", "Alınan"), who handed it over and a note.
CREATE TABLE mal_teslimleri (
    refno            INT AUTO_INCREMENT PRIMARY KEY,
    fisturu          VARCHAR(10) NOT NULL,
    fisno            VARCHAR(20) NOT NULL,
    stokkod          VARCHAR(30) NOT NULL,
    miktar           DECIMAL(14, 2) NOT NULL,
    kodu             VARCHAR(20) DEFAULT '' NOT NULL,
    malteslimfistipi VARCHAR(10) DEFAULT '' NOT NULL,
    teslimeden       VARCHAR(20) DEFAULT '' NOT NULL,
    aciklama         VARCHAR(500) DEFAULT '' NOT NULL,
    tarih            TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);
