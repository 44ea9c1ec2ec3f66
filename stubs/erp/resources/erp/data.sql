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

-- ===================================================================== quotes (issue 15)

-- T0001: P001's open quote to Ege Makina, one line of two filter cartridges at 18 % VAT.
UPDATE teklifler SET kodu = 'M001', tarih = DATE '2024-05-02', evrakno = 'TKL000001', gorusulen = 'Ali Yılmaz',
    odemesekli = '30 Gün Vadeli', teklifkonu = 'Yedek Parça', gecertar = DATE '2024-06-01',
    aciklama = 'Montaj dahil', toptutar = 300, aratutar = 300, fkdv = 18, kdvtop1 = 54, gentop = 354
WHERE fisno = 'T0001';
INSERT INTO teklif_kalemleri (fisno, tarih, stokkod, miktar, birim, fiyat, dovkod, tutar, tutartl, kdv, nettutar)
VALUES ('T0001', DATE '2024-05-02', 'ST001', 2, 'ADET', 150, 'L', 300, 300, 18, 300);

-- T0G2: another preparer's quote to Başkent Isı, accepted and closed.
INSERT INTO teklifler (fisno, hazirlayan, kapali, kodu, tarih, evrakno, teklifkonu, takipte, tekkabul, kabultar,
    kabuleden, toptutar, aratutar, fkdv, kdvtop1, gentop)
VALUES ('T0G2', 'P002', TRUE, 'M002', DATE '2024-04-10', 'TKL000002', 'Pompa Değişimi', 'H', 'E', DATE '2024-04-20',
    'Can Öztürk', 3540, 3540, 18, 637.2, 4177.2);
INSERT INTO teklif_kalemleri (fisno, tarih, stokkod, miktar, birim, fiyat, dovkod, tutar, tutartl, kdv, nettutar)
VALUES ('T0G2', DATE '2024-04-10', 'ST002', 1, 'ADET', 100, 'E', 100, 3540, 18, 3540);

-- ===================================================================== orders (issue 16)

INSERT INTO sevk_adresleri (kodu, adreskod, adres, sehir, semt) VALUES
    ('M001', 'DEPO', 'Atatürk OSB 10003 Sok. No:4', 'İzmir', 'Çiğli'),
    ('M002', 'MERKEZ', 'Atatürk Bulvarı No:5', 'Ankara', 'Kızılay');

-- SP0001: P001's open order from Ege Makina (ordered by Ali Yılmaz), one filter-cartridge line.
UPDATE siparisler SET kodu = 'M001', tarih = DATE '2024-05-03', evrakno = 'SIP000001', sipveren = 'Ali Yılmaz',
    termintar = DATE '2024-05-10', adreskod = 'DEPO', odemesekli = 'Peşin', siponay = 'Sevkedilebilir',
    toptutar = 600, aratutar = 600, fkdv = 18, kdvtop1 = 108, gentop = 708
WHERE sipno = 'SP0001';
INSERT INTO siparis_kalemleri (sipno, tarih, stokkod, miktar, birim, fiyat, dovkod, dovkur, tutar, tutartl, kdv,
    nettutar, rezerve)
VALUES ('SP0001', DATE '2024-05-03', 'ST001', 4, 'ADET', 150, 'L', 1, 600, 600, 18, 600, 'E');

-- SP0G2: another salesman's order from Başkent Isı, shipped and closed.
INSERT INTO siparisler (sipno, sipalan, kapali, kodu, tarih, evrakno, sipveren, sevktar, teslimtar, adreskod,
    toptutar, aratutar, fkdv, kdvtop1, gentop)
VALUES ('SP0G2', 'P002', TRUE, 'M002', DATE '2024-04-12', 'SIP000002', 'Can Öztürk', DATE '2024-04-15',
    DATE '2024-04-16', 'MERKEZ', 3540, 3540, 18, 637.2, 4177.2);
INSERT INTO siparis_kalemleri (sipno, tarih, stokkod, miktar, birim, fiyat, dovkod, dovkur, tutar, tutartl, kdv,
    nettutar)
VALUES ('SP0G2', DATE '2024-04-12', 'ST002', 1, 'ADET', 100, 'E', 35.4, 100, 3540, 18, 3540);
