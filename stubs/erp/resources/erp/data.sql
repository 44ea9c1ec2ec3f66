-- Stand-in for the company's ASMX web service (mservice.asmx), which can't be had here:
-- the seed data. User "demo" (password 1234) is personnel code P001 with user number 1, i.e.
-- the preferences kulladi=demo, kullaniciadi=P001, KNO=1 that a successful login writes.

INSERT INTO kullanicilar (kadi, sifre, tema) VALUES ('demo', '1234', '');

INSERT INTO kisayollar (kadi, scname, sclink, scicon) VALUES
    ('demo', 'Sipariş Geçmişi', 'com.velvavex.SiparisKaydiOlanFirmalar', '0'),
    ('demo', 'Servis Geçmişi', 'com.velvavex.ServisKaydiOlanFirmalar', '0'),
    ('demo', 'Şifre Değiştir', 'com.velvavex.SifreDegistir', '0');

-- One open record of each kind for P001 / user number 1, so every dashboard counter reads 1.
INSERT INTO servisler (afis, tekn) VALUES ('S0001', 'P001');
INSERT INTO gorusmeler (gorusno, gorusen) VALUES ('G0001', 'P001');
INSERT INTO teklifler (fisno, hazirlayan) VALUES ('T0001', 'P001');
INSERT INTO siparisler (sipno, sipalan) VALUES ('SP0001', 'P001');
INSERT INTO mesajlar (kimekno) VALUES ('1');
INSERT INTO gorevler (galan) VALUES ('P001');
INSERT INTO sistem_mesajlari (pkodu) VALUES ('P001');

-- ===================================================================== customer search pickers (Musteriler)

INSERT INTO yerler (ulke, sehir, ilce, semt) VALUES ('Türkiye', 'İzmir', 'Karşıyaka', 'Bostanlı');

-- ===================================================================== messages (MesajListesi, MesajDetayi)

-- The unread message to user number 1 (seeded above) is from user number 2.
UPDATE mesajlar SET kimdenkno = '2', kimden = 'Ayşe Kaya', kime = 'Demo Kullanıcı',
    msgtxt = 'Yarın 10:00 bakım ziyareti', tarih = TIMESTAMP '2024-05-02 09:30:00'
WHERE kimekno = '1';

-- ===================================================================== exchange rates (DovizKurlariListesi)

INSERT INTO doviz_kurlari (dovkod, dovkur) VALUES ('E', 35.4000);

-- ===================================================================== signatures (MusteriImza, TeknisyenImza)

INSERT INTO teknisyenler (tekn) VALUES ('P001');

-- ===================================================================== shared: firms, persons, devices, stock, depots

INSERT INTO firmalar (kodu, ckp, firma, adres, ulke, sehir, ilce, semt, telefon) VALUES
    ('M001', 'K', 'Ege Makina A.Ş.', 'Cemal Gürsel Cad. No:12', 'Türkiye', 'İzmir', 'Karşıyaka', 'Bostanlı', '0232 111 22 33'),
    ('M002', 'K', 'Başkent Isı Ltd.', 'Atatürk Bulvarı No:5', 'Türkiye', 'Ankara', 'Çankaya', 'Kızılay', '0312 444 55 66'),
    ('A001', 'P', 'Marmara Otel', 'Sahil Yolu No:3', 'Türkiye', 'İzmir', 'Karşıyaka', 'Bostanlı', '0232 777 88 99');

INSERT INTO kisiler (kodu, ustkodu, telefon, ceptel) VALUES
    ('Ali Yılmaz', 'M001', '0232 111 22 34', '0532 000 11 22'),
    ('Zeynep Demir', 'M001', '0232 111 22 35', '0533 000 33 44'),
    ('Can Öztürk', 'M002', '0312 444 55 67', '0544 000 55 66');

INSERT INTO cihazlar (sisno, kodu, serino, marka, model) VALUES
    ('SN1001', 'M001', 'SR-778', 'Isıtek', 'K24'),
    ('SN2001', 'M002', 'SR-901', 'Termo', 'T40');

INSERT INTO stoklar (stokkod, stokadi, birim, kdv, satfiyat, satpcns, grupkodu, rafkodu) VALUES
    ('ST001', 'Filtre Kartuşu', 'ADET', 18, 150.0000, 'L', 'YEDEK', 'R01'),
    ('ST002', 'Pompa Motoru', 'ADET', 18, 100.0000, 'E', 'YEDEK', 'R01');

INSERT INTO barkodlar (barkod, stokkod) VALUES ('8690000000011', 'ST001'), ('8690000000028', 'ST002');

INSERT INTO depolar (depokod, depoadi, ilgili) VALUES ('D01', 'Merkez Depo', '1'), ('D02', 'Servis Aracı', '1');

INSERT INTO depo_bakiyeleri (depokod, stokkod, bakiye) VALUES
    ('D01', 'ST001', 40), ('D02', 'ST001', 5), ('D01', 'ST002', 8);

INSERT INTO raflar (rafkodu, rafadi) VALUES ('R01', 'A Blok Raf 1'), ('R02', 'A Blok Raf 2');

-- ===================================================================== invoices and the account statement (issue 17)

-- Two sales invoices (M001 with a TL and a euro line at two VAT rates, M002) and a purchase one.
INSERT INTO faturalar (fisno, fisturu, kodu, tarih, evrakno, sevktarihi, sevkyeri, ok1, ok2, pkodu, aciklama) VALUES
    ('F0001', 'Satış', 'M001', DATE '2024-05-03', 'A-1001', DATE '2024-05-04', 'İzmir Fabrika', 'BAYI', 'EGE', 'P001', 'Mayıs bakım malzemeleri'),
    ('F0002', 'Satış', 'M002', DATE '2024-05-10', 'A-1002', NULL, '', '', '', '', ''),
    ('FA001', 'Alış', 'M002', DATE '2024-04-20', 'B-501', NULL, '', '', '', 'P001', 'Kazan yedekleri');

INSERT INTO fatura_kalemleri (fisno, stokkod, cinsi, miktar, fiyat, pcinsi, dovkur, kdv, iskonto) VALUES
    ('F0001', 'ST001', 'Filtre Kartuşu', 10, 150, '', 1, 18, 100),
    ('F0001', 'ST002', 'Pompa Motoru', 2, 100, 'E', 35.4, 8, 0),
    ('F0002', 'ST001', 'Filtre Kartuşu', 4, 150, '', 1, 18, 0),
    ('FA001', 'ST002', 'Pompa Motoru', 5, 3000, '', 1, 18, 0);

-- The invoices on the firms' accounts, and a payment from M001: M001 owes 4298.40, M002 is
-- owed 16992.00.
INSERT INTO cari_hareketler (kodu, htarih, aciklama, tutar, tutartl, ba) VALUES
    ('M001', DATE '2024-05-03', 'Satış Faturası F0001', 9298.40, 9298.40, 'B'),
    ('M001', DATE '2024-05-20', 'Havale', 5000.00, 5000.00, 'A'),
    ('M002', DATE '2024-04-20', 'Alış Faturası FA001', 17700.00, 17700.00, 'A'),
    ('M002', DATE '2024-05-10', 'Satış Faturası F0002', 708.00, 708.00, 'B');

-- Nothing in the app starts the account statement's firm search but a dashboard shortcut.
INSERT INTO kisayollar (kadi, scname, sclink, scicon) VALUES ('demo', 'Cari Ekstre', 'com.velvavex.CariEkstreFirmaAra', '0');

-- ===================================================================== waybills and goods delivery (issue 18)

-- A sales waybill to M001 out of D01 and a purchase one from M002 (a euro line); their stock
-- moves are already in the depot balances above.
INSERT INTO irsaliyeler (fisno, fisturu, gc, kodu, tarih, evrakno, sevktarihi, sevkyeri, pkodu, aciklama) VALUES
    (1001, 'Satış', 'C', 'M001', DATE '2024-05-06', 'IRS-1001', DATE '2024-05-07', 'Karşıyaka Şube', 'P001', 'Filtre sevkiyatı'),
    (1002, 'Alış', 'G', 'M002', DATE '2024-04-22', 'AL-77', NULL, '', '', 'Motor girişi');

INSERT INTO irsaliye_kalemleri (fisno, stokkod, cinsi, miktar, fiyat, pcinsi, dovkur, kdv, depokod) VALUES
    (1001, 'ST001', 'Filtre Kartuşu', 6, 150, '', 1, 18, 'D01'),
    (1002, 'ST002', 'Pompa Motoru', 3, 100, 'E', 35.4, 8, 'D01');

INSERT INTO stok_bakiye_kontrolu (kural) VALUES ('U');

-- Invoice F0001's two motors have been handed over.
INSERT INTO mal_teslimleri (fisturu, fisno, stokkod, miktar, kodu, malteslimfistipi, teslimeden) VALUES
    ('Fatura', 'F0001', 'ST002', 2, 'M001', 'Verilen', 'P001');
