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

-- ===================================================================== used materials on a service slip

-- The stock lines used on a service slip (afis): quantity, unit, price and amount in the line's
-- currency (dovkod L/E/D/S, empty for a line entered without one) at its rate, the three chained
-- discounts, the amounts in TL, VAT rate, depot and the line's special code (STHAR).
CREATE TABLE IF NOT EXISTS kullanilan_malzemeler (
    refno    INT AUTO_INCREMENT PRIMARY KEY,
    afis     VARCHAR(20) NOT NULL,
    stokkod  VARCHAR(30) NOT NULL,
    miktar   DECIMAL(14, 3) DEFAULT 1 NOT NULL,
    birim    VARCHAR(20) DEFAULT 'ADET' NOT NULL,
    fiyat    DECIMAL(14, 2) DEFAULT 0 NOT NULL,
    tutar    DECIMAL(14, 2) DEFAULT 0 NOT NULL,
    iskonto1 DECIMAL(5, 2) DEFAULT 0 NOT NULL,
    iskonto2 DECIMAL(5, 2) DEFAULT 0 NOT NULL,
    iskonto3 DECIMAL(5, 2) DEFAULT 0 NOT NULL,
    dovkod   VARCHAR(1) DEFAULT '' NOT NULL,
    dovkur   DECIMAL(12, 4) DEFAULT 1 NOT NULL,
    tutartl  DECIMAL(14, 2) DEFAULT 0 NOT NULL,
    nettutar DECIMAL(14, 2) DEFAULT 0 NOT NULL,
    kdv      VARCHAR(5) DEFAULT '18' NOT NULL,
    depokod  VARCHAR(20) DEFAULT '' NOT NULL,
    ozelkod  VARCHAR(30) DEFAULT '' NOT NULL
);

-- ===================================================================== stock and depots

-- The stock card's critical stock level and its picture's address.
ALTER TABLE stoklar ADD COLUMN IF NOT EXISTS krtstok DECIMAL(14, 3) DEFAULT 0 NOT NULL;
ALTER TABLE stoklar ADD COLUMN IF NOT EXISTS b012 VARCHAR(300) DEFAULT '' NOT NULL;

-- Stock counts: each counted line of count document fisno, in one depot (and shelf), with the
-- depot's balance then, the counted quantity and their difference. A count stays open (the app
-- resumes it) until the last line is deleted.
CREATE SEQUENCE IF NOT EXISTS sayim_fisno;

CREATE TABLE sayilanlar (
    refno    INT AUTO_INCREMENT PRIMARY KEY,
    fisno    INT NOT NULL,
    tarih    DATE DEFAULT CURRENT_DATE NOT NULL,
    depokod  VARCHAR(20) NOT NULL,
    rafkodu  VARCHAR(30) DEFAULT '' NOT NULL,
    stokkod  VARCHAR(30) NOT NULL,
    birim    VARCHAR(20) DEFAULT 'ADET' NOT NULL,
    depomik  DECIMAL(14, 3) DEFAULT 0 NOT NULL,
    deposay  DECIMAL(14, 3) DEFAULT 0 NOT NULL,
    depofark DECIMAL(14, 3) DEFAULT 0 NOT NULL
);

-- Depot transfers: each line of transfer document fisno moves miktar of a stock from depot cdepo
-- to depot gdepo (depo_bakiyeleri follows).
CREATE SEQUENCE IF NOT EXISTS transfer_fisno;

CREATE TABLE depo_transferleri (
    refno    INT AUTO_INCREMENT PRIMARY KEY,
    fisno    INT NOT NULL,
    tarih    DATE DEFAULT CURRENT_DATE NOT NULL,
    stokkod  VARCHAR(30) NOT NULL,
    birim    VARCHAR(20) DEFAULT 'ADET' NOT NULL,
    kdv      VARCHAR(5) DEFAULT '18' NOT NULL,
    cdepo    VARCHAR(20) NOT NULL,
    gdepo    VARCHAR(20) NOT NULL,
    miktar   DECIMAL(14, 3) NOT NULL,
    aciklama VARCHAR(500) DEFAULT '' NOT NULL
);

-- Consignment stock: what of a stock is held at a customer's (kodu).
CREATE TABLE konsinye_bakiyeleri (
    kodu    VARCHAR(20) NOT NULL,
    stokkod VARCHAR(30) NOT NULL,
    bakiye  DECIMAL(14, 3) DEFAULT 0 NOT NULL,
    PRIMARY KEY (kodu, stokkod)
);

-- The unit a barcode stands for (a box may have its own barcode).
ALTER TABLE barkodlar ADD COLUMN IF NOT EXISTS birim VARCHAR(20) DEFAULT 'ADET' NOT NULL;
-- ===================================================================== meetings

-- A meeting with a firm (kodu): its date and start/end times, the persons met (gorusulen,
-- gorusulen2), the staff who met them (gorusen = personnel code, gorusen2), the follow-up
-- appointment (rtarih, rsaat, rsaat2 at ralan = personnel code; NULL when there is none), the
-- codes picked for aktivite, irtibat and pazdurum, and the note. kapali: ended.
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS kodu VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS tarih DATE;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS saat TIME;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS saat2 TIME;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS gorusen2 VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS gorusulen VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS gorusulen2 VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS rtarih DATE;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS rsaat TIME;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS rsaat2 TIME;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS ralan VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS aktivite VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS irtibat VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS pazdurum VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS aciklama VARCHAR(2000) DEFAULT '' NOT NULL;

-- New meetings are numbered G0002, G0003, ...
CREATE SEQUENCE IF NOT EXISTS gorusme_no START WITH 2;

-- Products presented in a meeting (prmrefno = gorusno), one row per stock line.
CREATE TABLE tanitilan_urunler (
    refno    INT AUTO_INCREMENT PRIMARY KEY,
    prmrefno VARCHAR(20) NOT NULL,
    stokkod  VARCHAR(30) NOT NULL,
    miktar   DECIMAL(14, 3) DEFAULT 1 NOT NULL
);

-- Staff by personnel code (pkodu, the pref "kullaniciadi"); satis: sales staff (PersonelListele).
CREATE TABLE IF NOT EXISTS personeller (
    pkodu VARCHAR(20) PRIMARY KEY
);
ALTER TABLE personeller ADD COLUMN IF NOT EXISTS padi VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE personeller ADD COLUMN IF NOT EXISTS ceptel VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE personeller ADD COLUMN IF NOT EXISTS email VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE personeller ADD COLUMN IF NOT EXISTS satis BOOLEAN DEFAULT FALSE NOT NULL;

-- ===================================================================== new service slip, service history, all services and team services

-- Service slips get what the new-slip form sends: the firm (kodu) and device (sisno), the report
-- date and time, who reported it (bildiren), the fault (bariz), the appointment (rtarih, rsaat,
-- rsaat2) and who opened it (rtekn); then the result (netice), the status code (islah: A or B
-- followed, * special code, anything else closed), when work started (vsaat), and the team it is
-- forwarded to (ekipno) with its second technician (tekn2).
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS kodu VARCHAR(20);
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS tarih DATE;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS saat TIME;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS sisno VARCHAR(30);
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS bildiren VARCHAR(100);
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS bariz VARCHAR(1000);
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS rtarih DATE;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS rsaat TIME;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS rsaat2 TIME;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS rtekn VARCHAR(20);
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS netice VARCHAR(1000);
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS islah VARCHAR(1);
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS vsaat TIME;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS tekn2 VARCHAR(20);
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS ekipno VARCHAR(20);

-- Numbers of the slips ServisFisiEkle opens ("S0100", "S0101", ...).
CREATE SEQUENCE IF NOT EXISTS servis_fisno START WITH 100;

-- ===================================================================== teams, tasks, the daily work log and material requests

-- Service teams: a heading and up to two technicians (personnel codes); their open slips carry
-- the team number in servisler.ekipno.
CREATE TABLE ekipler (
    ekipno     VARCHAR(20) PRIMARY KEY,
    ekipbaslik VARCHAR(100) NOT NULL,
    tekn       VARCHAR(20),
    tekn2      VARCHAR(20)
);

-- Activity (meeting) teams, the same way; their open meetings carry gorusmeler.ekipno.
CREATE TABLE akt_ekipler (
    ekipno     VARCHAR(20) PRIMARY KEY,
    ekipbaslik VARCHAR(100) NOT NULL,
    tekn       VARCHAR(20),
    tekn2      VARCHAR(20)
);

-- Meetings get the team they belong to (ekipno).
ALTER TABLE gorusmeler ADD COLUMN IF NOT EXISTS ekipno VARCHAR(20);

-- Tasks: who gave the task (gveren), the task, its firm (kodu) and the result written back.
ALTER TABLE gorevler ADD COLUMN IF NOT EXISTS gveren VARCHAR(100);
ALTER TABLE gorevler ADD COLUMN IF NOT EXISTS gorev VARCHAR(2000);
ALTER TABLE gorevler ADD COLUMN IF NOT EXISTS kodu VARCHAR(20);
ALTER TABLE gorevler ADD COLUMN IF NOT EXISTS sonuc VARCHAR(2000);

-- The daily work log: who did what when, the record's kind (Activity: KART firm card, ARZ service
-- slip, GORUSMELER meeting, SIPM order, TEKLIF quote), its key (pkey) and its firm (kodu).
CREATE TABLE is_akisi (
    id       INT AUTO_INCREMENT PRIMARY KEY,
    loguser  VARCHAR(100) NOT NULL,
    logtarih TIMESTAMP NOT NULL,
    logacik  VARCHAR(500),
    activity VARCHAR(20) NOT NULL,
    pkey     VARCHAR(30) NOT NULL,
    kodu     VARCHAR(20)
);

-- Material requests by personnel code (kullaniciadi); taleponay is the approval state.
CREATE TABLE talepler (
    refno        INT AUTO_INCREMENT PRIMARY KEY,
    kullaniciadi VARCHAR(20) NOT NULL,
    stokkod      VARCHAR(30) NOT NULL,
    miktar       DECIMAL(14, 3) NOT NULL,
    birim        VARCHAR(20) DEFAULT '' NOT NULL,
    aciklama     VARCHAR(500) DEFAULT '' NOT NULL,
    taleponay    VARCHAR(20) DEFAULT 'Onay Bekliyor' NOT NULL
);

-- ===================================================================== customers, prospects and persons

-- The firm card's other fields (Musteriler2, MusteriEkle, AdayMusteriEkle), the user who saved
-- it (pkodu) and its position saved from the card (GPSVerisiKaydet).
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS vdaire VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS vnumara VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS yetkili VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS telefon2 VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS ceptel VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS ceptel2 VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS faks VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS email VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS email2 VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS webadres VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS okod1 VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS okod2 VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS okod3 VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS grkod VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS bolgekod VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS aciklama VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS pkodu VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS enlem VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE firmalar ADD COLUMN IF NOT EXISTS boylam VARCHAR(30) DEFAULT '' NOT NULL;

-- The person card's other fields (Kisiler3, YeniKisiEkle).
ALTER TABLE kisiler ADD COLUMN IF NOT EXISTS telefon2 VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE kisiler ADD COLUMN IF NOT EXISTS email VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE kisiler ADD COLUMN IF NOT EXISTS email2 VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE kisiler ADD COLUMN IF NOT EXISTS gorevi VARCHAR(100) DEFAULT '' NOT NULL;
ALTER TABLE kisiler ADD COLUMN IF NOT EXISTS departman VARCHAR(100) DEFAULT '' NOT NULL;

-- Special codes by list (falan: MOZELKOD1, CKARTGRUP, ARZOKOD1, AKTIVITE ...), optionally under a
-- parent code (ustokod), and the longest code each list takes (OkodUzunluk).
CREATE TABLE IF NOT EXISTS okodlar (
    falan    VARCHAR(30) NOT NULL,
    okod     VARCHAR(50) NOT NULL,
    aciklama VARCHAR(200) DEFAULT '' NOT NULL,
    ustokod  VARCHAR(50) DEFAULT '' NOT NULL,
    PRIMARY KEY (falan, okod)
);

CREATE TABLE IF NOT EXISTS okod_uzunluklari (
    falan    VARCHAR(30) PRIMARY KEY,
    uzunluk  INT NOT NULL
);

-- A customer's shipping addresses by address code (YeniSevkAdresiEkle).
CREATE TABLE IF NOT EXISTS sevk_adresleri (
    kodu     VARCHAR(20) NOT NULL,
    adreskod VARCHAR(20) NOT NULL,
    adres    VARCHAR(500) DEFAULT '' NOT NULL,
    sehir    VARCHAR(50) DEFAULT '' NOT NULL,
    semt     VARCHAR(50) DEFAULT '' NOT NULL,
    vdaire   VARCHAR(100) DEFAULT '' NOT NULL,
    vnumara  VARCHAR(30) DEFAULT '' NOT NULL,
    yetkili  VARCHAR(100) DEFAULT '' NOT NULL,
    telefon  VARCHAR(30) DEFAULT '' NOT NULL,
    telefon2 VARCHAR(30) DEFAULT '' NOT NULL,
    ceptel   VARCHAR(30) DEFAULT '' NOT NULL,
    fax      VARCHAR(30) DEFAULT '' NOT NULL,
    email    VARCHAR(100) DEFAULT '' NOT NULL,
    aciklama VARCHAR(500) DEFAULT '' NOT NULL,
    PRIMARY KEY (kodu, adreskod)
);

-- The custom ("other") fields of any record (DigerAlanlar): the record is table + key column +
-- key value (anahtar, the "value" the app sends), each field a label and its text, in order.
CREATE TABLE IF NOT EXISTS diger_alanlar (
    tablo   VARCHAR(30) NOT NULL,
    pkey    VARCHAR(30) NOT NULL,
    anahtar VARCHAR(50) NOT NULL,
    sira    INT NOT NULL,
    alan    VARCHAR(100) NOT NULL,
    deger   VARCHAR(500) DEFAULT '' NOT NULL,
    PRIMARY KEY (tablo, pkey, anahtar, sira)
);

-- ===================================================================== devices: card, new device, linked systems, meter readings

-- The device card's fields: parent system, system and product codes, its own address, the
-- invoice, installation and contract dates, and the position saved from the card.
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS ustsisno VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS sistem VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS ukodu VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS adres VARCHAR(500) DEFAULT '' NOT NULL;
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS ulke VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS sehir VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS ilce VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS semt VARCHAR(50) DEFAULT '' NOT NULL;
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS fattar DATE;
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS montarih DATE;
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS sozbast DATE;
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS sozbitt DATE;
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS enlem DOUBLE PRECISION;
ALTER TABLE cihazlar ADD COLUMN IF NOT EXISTS boylam DOUBLE PRECISION;

-- A service slip is for a firm (kodu) and its device (sisno).
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS kodu VARCHAR(20);
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS sisno VARCHAR(30);

-- Other systems of the firm linked to a service slip (bagli FALSE once unlinked again).
CREATE TABLE diger_sistemler (
    afis  VARCHAR(20) NOT NULL,
    sisno VARCHAR(30) NOT NULL,
    bagli BOOLEAN DEFAULT TRUE NOT NULL,
    PRIMARY KEY (afis, sisno)
);

-- Meter (copy counter) readings of a system, with the slip they were read on (if any).
CREATE TABLE numaratorler (
    refno     INT AUTO_INCREMENT PRIMARY KEY,
    afis      VARCHAR(20),
    kodu      VARCHAR(20) NOT NULL,
    sisno     VARCHAR(30) NOT NULL,
    a4sb      INT DEFAULT 0 NOT NULL,
    a3sb      INT DEFAULT 0 NOT NULL,
    a4r       INT DEFAULT 0 NOT NULL,
    a3r       INT DEFAULT 0 NOT NULL,
    fire      INT DEFAULT 0 NOT NULL,
    toplam    INT DEFAULT 0 NOT NULL,
    kullanici VARCHAR(20) DEFAULT '' NOT NULL,
    tarih     TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

-- ===================================================================== system messages and the staff map

-- A system message's date, title and text (";" separates its lines).
ALTER TABLE sistem_mesajlari ADD COLUMN IF NOT EXISTS tarih TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL;
ALTER TABLE sistem_mesajlari ADD COLUMN IF NOT EXISTS title VARCHAR(200) DEFAULT '' NOT NULL;
ALTER TABLE sistem_mesajlari ADD COLUMN IF NOT EXISTS message VARCHAR(2000) DEFAULT '' NOT NULL;

-- The last position each staff member's phone reported, with the marker's title and snippet.
CREATE TABLE personel_konumlari (
    tekn           VARCHAR(20) PRIMARY KEY,
    konumaciklama  VARCHAR(100) NOT NULL,
    snippet        VARCHAR(200) DEFAULT '' NOT NULL,
    enlem          DOUBLE PRECISION NOT NULL,
    boylam         DOUBLE PRECISION NOT NULL
);

-- ===================================================================== open services

-- A service slip (afis): its firm (kodu) and device (sisno), by whom it was reported (when: the
-- new-slip section's tarih and saat), the appointment (r...), the fault (bariz), the technician
-- (tekn) and the one it is assigned to (rtekn), the work's start date and time (gtarih, vsaat) and
-- place (enlem, boylam), its finish time (asaat) and place (aenlem, aboylam), and the result
-- fields the technician fills in.
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS kodu VARCHAR(20) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS sisno VARCHAR(30) DEFAULT '' NOT NULL;
ALTER TABLE servisler ADD COLUMN IF NOT EXISTS acil VARCHAR(1) DEFAULT 'H' NOT NULL;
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

-- ===================================================================== service slip print, photos, check lists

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

-- ===================================================================== invoices and the account statement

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

-- ===================================================================== waybills and goods delivery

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

-- ===================================================================== quotes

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

-- ===================================================================== orders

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

