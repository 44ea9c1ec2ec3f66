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

-- ===================================================================== open services (issue 10)

-- A service slip (afis): its firm (kodu) and device (sisno), when and by whom it was reported,
-- the appointment (r...), the fault (bariz), the technician (tekn) and the one it is assigned to
-- (rtekn), the work's start date and time (gtarih, vsaat) and place (enlem, boylam), its finish
-- time (asaat) and place (aenlem, aboylam), and the result fields the technician fills in.
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS kodu VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS sisno VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS acil VARCHAR(1) DEFAULT 'H' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS tarih TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS bildiren VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS adres1 VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS rtekn VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS rtarih DATE;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS rsaat TIME;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS rsaat2 TIME;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS bariz VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS gtarih DATE;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS vsaat TIME;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS asaat TIME;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS enlem VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS boylam VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS aenlem VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS aboylam VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS netice VARCHAR(1000) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS istesalmus VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS pdaseri VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS arzonayacik VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS arzokod1 VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS arzokod2 VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS arzokod3 VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS arzokod4 VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS arzokod5 VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS aciklama VARCHAR(1000) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS evrak VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS dgmonay VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS dmasrafacik VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS num1 VARCHAR(30) DEFAULT '' NOT NULL;

-- The position of a firm card, shown as KartEnlem / KartBoylam beside the slip's own.
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS enlem VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS boylam VARCHAR(30) DEFAULT '' NOT NULL;

-- Operations (steps) logged on a slip: status (durum), text, technician, from and to time.
CREATE TABLE IF NOT EXISTS servis_islemleri (
    refno     INT AUTO_INCREMENT PRIMARY KEY,
    afis      VARCHAR(20) NOT NULL,
    durum     VARCHAR(50) DEFAULT '' NOT NULL,
    aciklama  VARCHAR(500) DEFAULT '' NOT NULL,
    teknisyen VARCHAR(20) DEFAULT '' NOT NULL,
    saat1     TIMESTAMP NOT NULL,
    saat2     TIMESTAMP NOT NULL
);

-- ===================================================================== service slip print, photos, check lists (issue 13)

-- Photos attached to a slip as Base64 JPEGs, and files a slip got on Drive (by name).
CREATE TABLE IF NOT EXISTS servis_resimleri (
    refno INT AUTO_INCREMENT PRIMARY KEY,
    afis  VARCHAR(20) NOT NULL,
    kodu  VARCHAR(20) DEFAULT '' NOT NULL,
    resim CLOB NOT NULL
);

CREATE TABLE IF NOT EXISTS servis_dosyalari (
    refno    INT AUTO_INCREMENT PRIMARY KEY,
    afis     VARCHAR(20) NOT NULL,
    kodu     VARCHAR(20) DEFAULT '' NOT NULL,
    filename VARCHAR(200) NOT NULL
);

-- Check-list templates, their controls ("text" fields of at most controlmax characters, or
-- "check" boxes) and the answers filled in on a slip (sonuc: the text, or E/H).
CREATE TABLE IF NOT EXISTS checklistler (
    checkid       VARCHAR(20) PRIMARY KEY,
    checklistname VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS checklist_kontrolleri (
    checkid     VARCHAR(20) NOT NULL,
    controlid   INT NOT NULL,
    controltype VARCHAR(10) NOT NULL,
    controlhint VARCHAR(200) NOT NULL,
    controlmax  INT DEFAULT 100 NOT NULL,
    PRIMARY KEY (checkid, controlid)
);

CREATE TABLE IF NOT EXISTS checklist_sonuclari (
    checkid   VARCHAR(20) NOT NULL,
    afis      VARCHAR(20) NOT NULL,
    controlid INT NOT NULL,
    sonuc     VARCHAR(500) DEFAULT '' NOT NULL,
    PRIMARY KEY (checkid, afis, controlid)
);
