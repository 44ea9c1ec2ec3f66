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

-- ===================================================================== open services (issue 10)

-- S0001: P001's open slip at Ege Makina, on device SN1001, reported by Ali Yılmaz, urgent.
UPDATE servisler SET kodu = 'M001', sisno = 'SN1001', acil = 'E', tarih = TIMESTAMP '2024-05-02 08:45:00',
    bildiren = 'Ali Yılmaz', adres1 = 'Cemal Gürsel Cad. No:12 Karşıyaka İzmir', rtekn = 'P001',
    rtarih = DATE '2024-05-03', rsaat = TIME '10:00:00', rsaat2 = TIME '12:00:00',
    bariz = 'Kombi su akıtıyor', enlem = '38.4622', boylam = '27.1112'
WHERE afis = 'S0001';
UPDATE firmalar SET enlem = '38.4600', boylam = '27.1100' WHERE kodu = 'M001';

-- S0C01: a closed slip of P001 at Başkent Isı, with its result and two operations.
INSERT INTO servisler (afis, tekn, kapali, kodu, sisno, tarih, bildiren, rtekn, bariz, gtarih, vsaat, asaat,
    netice, istesalmus, aciklama) VALUES
    ('S0C01', 'P001', TRUE, 'M002', 'SN2001', TIMESTAMP '2024-04-10 09:00:00', 'Can Öztürk', 'P001',
     'Brülör ateşlemiyor', DATE '2024-04-11', TIME '09:30:00', TIME '11:15:00',
     'Ateşleme elektrodu değişti', 'Can Öztürk', 'Yıllık bakım da yapıldı');
INSERT INTO servis_islemleri (afis, durum, aciklama, teknisyen, saat1, saat2) VALUES
    ('S0C01', 'YOLA ÇIK', 'YOLA ÇIKILDI', 'P001', TIMESTAMP '2024-04-11 09:00:00', TIMESTAMP '2024-04-11 09:00:00'),
    ('S0C01', 'ARIZA', 'Elektrod değiştirildi', 'P001', TIMESTAMP '2024-04-11 09:40:00', TIMESTAMP '2024-04-11 10:30:00');

-- ===================================================================== service slip print, photos, check lists (issue 13)

-- Two templates; the boiler one was half filled in on S0001.
INSERT INTO checklistler (checkid, checklistname) VALUES ('CL1', 'Kombi Bakım Listesi'), ('CL2', 'Klima Bakım Listesi');
INSERT INTO checklist_kontrolleri (checkid, controlid, controltype, controlhint, controlmax) VALUES
    ('CL1', 101, 'text', 'Gaz basıncı (mbar)', 10),
    ('CL1', 102, 'check', 'Baca kontrol edildi', 1),
    ('CL1', 103, 'check', 'Filtre temizlendi', 1),
    ('CL2', 201, 'text', 'Gaz basıncı (psi)', 10);
INSERT INTO checklist_sonuclari (checkid, afis, controlid, sonuc) VALUES
    ('CL1', 'S0001', 101, '20'), ('CL1', 'S0001', 102, 'E');
