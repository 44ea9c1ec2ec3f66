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

-- ===================================================================== quotes (issue 15)

-- A quote's header: firm, dates, people, subject, status flags (E/H) and the totals the app
-- computes and sends (fkdv/kkdv: the two VAT rates, kdvtop1/kdvtop2: their amounts).
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS kodu VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS tarih DATE DEFAULT CURRENT_DATE NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS evrakno VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS dovkod VARCHAR(1) DEFAULT 'L' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS gorusulen VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS odemesekli VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS teklifkonu VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS gecertar DATE;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS hazirlaya2 VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS takipte VARCHAR(1) DEFAULT 'E' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS vazgecildi VARCHAR(1) DEFAULT 'H' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS rakipsat VARCHAR(1) DEFAULT 'H' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS revizyon VARCHAR(1) DEFAULT 'H' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS tekkabul VARCHAR(1) DEFAULT 'H' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS teslimedildi VARCHAR(1) DEFAULT 'H' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS kabultar DATE;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS kabuleden VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS aciklama VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS toptutar DECIMAL(14, 2) DEFAULT 0 NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS isktutar DECIMAL(14, 2) DEFAULT 0 NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS aratutar DECIMAL(14, 2) DEFAULT 0 NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS fkdv INT DEFAULT 0 NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS kdvtop1 DECIMAL(14, 2) DEFAULT 0 NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS kkdv INT DEFAULT 0 NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS kdvtop2 DECIMAL(14, 2) DEFAULT 0 NOT NULL;
ALTER TABLE teklifler ADD COLUMN IF NOT EXISTS gentop DECIMAL(14, 2) DEFAULT 0 NOT NULL;

-- New quote numbers: T0002, T0003 ...
CREATE SEQUENCE teklif_no START WITH 2;

-- A quote's lines; dovkod is the line's currency code (L, E, D, S).
CREATE TABLE teklif_kalemleri (
    refno    INT AUTO_INCREMENT PRIMARY KEY,
    fisno    VARCHAR(20) NOT NULL,
    tarih    DATE,
    stokkod  VARCHAR(30) NOT NULL,
    miktar   DECIMAL(14, 3) DEFAULT 0 NOT NULL,
    birim    VARCHAR(20) DEFAULT '' NOT NULL,
    fiyat    DECIMAL(14, 2) DEFAULT 0 NOT NULL,
    dovkod   VARCHAR(1) DEFAULT 'L' NOT NULL,
    tutar    DECIMAL(14, 2) DEFAULT 0 NOT NULL,
    tutartl  DECIMAL(14, 2) DEFAULT 0 NOT NULL,
    kdv      INT DEFAULT 0 NOT NULL,
    iskonto1 DECIMAL(6, 2) DEFAULT 0 NOT NULL,
    iskonto2 DECIMAL(6, 2) DEFAULT 0 NOT NULL,
    iskonto3 DECIMAL(6, 2) DEFAULT 0 NOT NULL,
    nettutar DECIMAL(14, 2) DEFAULT 0 NOT NULL
);

-- ===================================================================== orders (issue 16)

-- An order's header: firm, dates, the person ordering (sipveren), the shipping address code
-- (adreskod, one of the firm's other addresses), and the totals the app computes and sends.
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS kodu VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS tarih DATE DEFAULT CURRENT_DATE NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS evrakno VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS dovkod VARCHAR(1) DEFAULT 'L' NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS sipveren VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS sevktar DATE;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS termintar DATE;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS teslimtar DATE;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS adreskod VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS odemesekli VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS islah VARCHAR(1) DEFAULT 'A' NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS siponay VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS toptutar DECIMAL(14, 2) DEFAULT 0 NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS isktutar DECIMAL(14, 2) DEFAULT 0 NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS aratutar DECIMAL(14, 2) DEFAULT 0 NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS fkdv INT DEFAULT 0 NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS kdvtop1 DECIMAL(14, 2) DEFAULT 0 NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS kkdv INT DEFAULT 0 NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS kdvtop2 DECIMAL(14, 2) DEFAULT 0 NOT NULL;
ALTER TABLE siparisler ADD COLUMN IF NOT EXISTS gentop DECIMAL(14, 2) DEFAULT 0 NOT NULL;

-- New order numbers: SP0002, SP0003 ...
CREATE SEQUENCE siparis_no START WITH 2;

-- An order's lines: currency code (dovkod) and its rate (dovkur), reserve flag E/H.
CREATE TABLE siparis_kalemleri (
    siphno   INT AUTO_INCREMENT PRIMARY KEY,
    sipno    VARCHAR(20) NOT NULL,
    tarih    DATE,
    stokkod  VARCHAR(30) NOT NULL,
    miktar   DECIMAL(14, 3) DEFAULT 0 NOT NULL,
    birim    VARCHAR(20) DEFAULT '' NOT NULL,
    fiyat    DECIMAL(14, 2) DEFAULT 0 NOT NULL,
    dovkod   VARCHAR(1) DEFAULT 'L' NOT NULL,
    dovkur   DECIMAL(12, 4) DEFAULT 1 NOT NULL,
    tutar    DECIMAL(14, 2) DEFAULT 0 NOT NULL,
    tutartl  DECIMAL(14, 2) DEFAULT 0 NOT NULL,
    kdv      INT DEFAULT 0 NOT NULL,
    iskonto1 DECIMAL(6, 2) DEFAULT 0 NOT NULL,
    iskonto2 DECIMAL(6, 2) DEFAULT 0 NOT NULL,
    iskonto3 DECIMAL(6, 2) DEFAULT 0 NOT NULL,
    nettutar DECIMAL(14, 2) DEFAULT 0 NOT NULL,
    rezerve  VARCHAR(1) DEFAULT 'H' NOT NULL
);

-- A firm's other (shipping) addresses by address code; SevkAdresiKaydet adds to them.
CREATE TABLE IF NOT EXISTS sevk_adresleri (
    kodu     VARCHAR(20) NOT NULL,
    adreskod VARCHAR(30) NOT NULL,
    adres    VARCHAR(500) DEFAULT '' NOT NULL,
    sehir    VARCHAR(50) DEFAULT '' NOT NULL,
    semt     VARCHAR(50) DEFAULT '' NOT NULL,
    PRIMARY KEY (kodu, adreskod)
);
