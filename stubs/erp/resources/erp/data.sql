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

-- ===================================================================== used materials on a service slip

-- Slip S0001 used two filter cartridges from the central depot, a TL line entered without a
-- currency code.
INSERT INTO kullanilan_malzemeler (afis, stokkod, miktar, birim, fiyat, tutar, dovkod, dovkur, tutartl, nettutar, kdv, depokod)
VALUES ('S0001', 'ST001', 2, 'ADET', 150, 300, '', 1, 300, 300, '18', 'D01');

-- A second device at Ege Makina, for the slip's device picker to search among.
INSERT INTO cihazlar (sisno, kodu, serino, marka, model) VALUES ('SND101', 'M001', 'SR-D55', 'Termo', 'T20');

-- ===================================================================== stock and depots

-- The filter cartridge's card: second name, description, critical level and its picture, served
-- by the stand-in itself (erp/www/resim/); the address holds the start command's port 8089.
UPDATE stoklar SET cinsi2 = 'FK-200 Kartuş', aciklama = 'Su arıtma filtresi', krtstok = 10,
    b012 = 'http://127.0.0.1:8089/resim/ST001.png'
WHERE stokkod = 'ST001';

MERGE INTO okodlar (falan, okod, aciklama) KEY (falan, okod) VALUES
    ('SGRUP', 'YEDEK', 'Yedek Parça'), ('SGRUP', 'SARF', 'Sarf Malzemesi'),
    ('STOKBIRIM', 'ADET', 'Adet'), ('STOKBIRIM', 'KUTU', 'Kutu');

-- Ege Makina holds 3 filter cartridges on consignment, Başkent Isı one pump motor.
INSERT INTO konsinye_bakiyeleri (kodu, stokkod, bakiye) VALUES
    ('M001', 'ST001', 3), ('M002', 'ST002', 1);
-- ===================================================================== meetings

-- G0001: P001's open meeting at Ege Makina with Ali Yılmaz, a follow-up on 10.05.2024; G0F02:
-- an ended one at Başkent Isı, with one presented product.
UPDATE gorusmeler SET kodu = 'M001', tarih = DATE '2024-05-02', saat = TIME '10:00:00',
    saat2 = TIME '11:30:00', gorusulen = 'Ali Yılmaz', rtarih = DATE '2024-05-10',
    rsaat = TIME '14:00:00', rsaat2 = TIME '15:00:00', ralan = 'P001', aktivite = 'ZİYARET',
    irtibat = 'YÜZ YÜZE', pazdurum = 'TEKLİF', aciklama = 'Kazan bakımı konuşuldu'
WHERE gorusno = 'G0001';

INSERT INTO gorusmeler (gorusno, gorusen, kapali, kodu, tarih, saat, saat2, gorusulen, aktivite,
                        irtibat, aciklama)
VALUES ('G0F02', 'P001', TRUE, 'M002', DATE '2024-04-15', TIME '09:00:00', TIME '09:45:00',
        'Can Öztürk', 'TELEFON', 'TELEFON', 'Yeni pompa sunuldu');

INSERT INTO tanitilan_urunler (prmrefno, stokkod, miktar) VALUES ('G0F02', 'ST002', 2);

MERGE INTO personeller (pkodu, padi, ceptel, email, satis) KEY (pkodu) VALUES
    ('P001', 'Demo Kullanıcı', '0530 000 00 01', 'demo@firma1.example', TRUE),
    ('PF01', 'Mert Aksoy', '0530 000 00 02', 'mert@firma1.example', TRUE),
    ('PF02', 'Selin Koç', '0530 000 00 03', 'selin@firma1.example', FALSE);

-- ===================================================================== new service slip, service history, all services and team services

-- S0001 is M001's open slip on SN1001, in team EK1; S0E1 a closed past service with its
-- materials; S0E2 (started) and S0E3 (special code) are other technicians' open team slips.
UPDATE servisler SET kodu = 'M001', sisno = 'SN1001', tarih = DATE '2024-05-02',
    bildiren = 'Ali Yılmaz', bariz = 'Kombi su akıtıyor', rtekn = 'P001', islah = 'A', ekipno = 'EK1'
WHERE afis = 'S0001';

INSERT INTO servisler (afis, tekn, kapali, kodu, sisno, tarih, saat, bildiren, bariz, rtekn, netice, islah, vsaat, tekn2, ekipno) VALUES
    ('S0E1', 'P001', TRUE, 'M001', 'SN1001', DATE '2024-03-11', TIME '10:00:00', 'Zeynep Demir', 'Yıllık bakım',
     'P001', 'Filtre değiştirildi', 'K', TIME '10:20:00', NULL, NULL),
    ('S0E2', 'P002', FALSE, 'M002', 'SN2001', DATE '2024-05-03', TIME '14:00:00', 'Can Öztürk', 'Pompa ses yapıyor',
     'P002', NULL, 'B', TIME '14:40:00', 'P003', 'EK1'),
    ('S0E3', 'P003', FALSE, 'M002', 'SN2001', DATE '2024-05-04', TIME '08:30:00', NULL, 'Basınç düşüyor',
     'P003', NULL, '*', NULL, NULL, 'EK2');

INSERT INTO kullanilan_malzemeler (afis, stokkod, miktar, birim, fiyat, tutar, dovkod, dovkur, tutartl, nettutar, kdv, depokod) VALUES
    ('S0E1', 'ST001', 2, 'ADET', 150, 300, 'L', 1, 300, 354, 18, 'D02');

-- ===================================================================== teams, tasks, the daily work log and material requests

INSERT INTO ekipler (ekipno, ekipbaslik, tekn, tekn2) VALUES
    ('EK1', 'İzmir Servis', 'P001', 'P002'),
    ('EK2', 'Ankara Servis', 'P003', NULL);

INSERT INTO akt_ekipler (ekipno, ekipbaslik, tekn, tekn2) VALUES
    ('AK1', 'Ege Satış', 'P001', NULL),
    ('AK2', 'İç Anadolu Satış', 'P004', 'P005');

-- G0001 is P001's open meeting at M001 in team AK1 (with a follow-up), G0E1 another member's.
UPDATE gorusmeler SET ekipno = 'AK1' WHERE gorusno = 'G0001';
INSERT INTO gorusmeler (gorusno, gorusen, kodu, tarih, saat, gorusulen, aciklama, ekipno) VALUES
    ('G0E1', 'P006', 'M002', DATE '2024-05-07', TIME '15:00:00', 'Can Öztürk', 'Bakım sözleşmesi', 'AK1');

-- The open task of P001 (seeded above).
UPDATE gorevler SET gveren = 'Ayşe Kaya', gorev = 'Ege Makina cihaz sayımını yap', kodu = 'M001' WHERE galan = 'P001';

INSERT INTO is_akisi (loguser, logtarih, logacik, activity, pkey, kodu) VALUES
    ('Demo Kullanıcı', TIMESTAMP '2024-05-06 09:10:00', 'Servis fişi açıldı', 'ARZ', 'S0001', 'M001'),
    ('Demo Kullanıcı', TIMESTAMP '2024-05-06 11:50:00', 'Görüşme kaydedildi', 'GORUSMELER', 'G0001', 'M001'),
    ('Ayşe Kaya', TIMESTAMP '2024-05-06 14:05:00', 'Sipariş alındı', 'SIPM', 'SP0001', 'M001'),
    ('Ayşe Kaya', TIMESTAMP '2024-05-06 16:30:00', 'Teklif verildi', 'TEKLIF', 'T0001', 'M001'),
    ('Demo Kullanıcı', TIMESTAMP '2024-05-06 17:00:00', 'Firma kartı güncellendi', 'KART', 'M002', 'M002');

INSERT INTO talepler (kullaniciadi, stokkod, miktar, birim, aciklama, taleponay) VALUES
    ('P001', 'ST002', 1, 'ADET', 'Yedek motor', 'Onaylandı');

-- ===================================================================== customers, prospects and persons

UPDATE firmalar SET vdaire = 'Karşıyaka', vnumara = '3210012345', yetkili = 'Ali Yılmaz',
    ceptel = '0532 000 11 22', email = 'info@egemakina.example', webadres = 'www.egemakina.example',
    okod1 = 'BAYI', grkod = 'SANAYI', bolgekod = 'EGE', aciklama = 'Yıllık bakım sözleşmeli'
WHERE kodu = 'M001';

UPDATE kisiler SET email = 'ali@egemakina.example', gorevi = 'Teknik Müdür', departman = 'Bakım'
WHERE kodu = 'Ali Yılmaz';

-- The place of M002 and Can Öztürk, for the pickers (MERGE: another area may add it too).
MERGE INTO yerler (ulke, sehir, ilce, semt) KEY (ulke, sehir, ilce, semt)
    VALUES ('Türkiye', 'Ankara', 'Çankaya', 'Kızılay');

INSERT INTO okodlar (falan, okod, aciklama) VALUES
    ('MOZELKOD1', 'BAYI', 'Bayi'), ('MOZELKOD1', 'SON', 'Son kullanıcı'),
    ('CKARTGRUP', 'SANAYI', 'Sanayi'), ('CAR_BOLKOD', 'EGE', 'Ege Bölgesi');

INSERT INTO okod_uzunluklari (falan, uzunluk) VALUES
    ('MOZELKOD1', 10), ('MOZELKOD2', 10), ('MOZELKOD3', 10), ('CKARTGRUP', 10), ('CAR_BOLKOD', 10);

INSERT INTO diger_alanlar (tablo, pkey, anahtar, sira, alan, deger) VALUES
    ('ARZ', 'AFIS', 'S0001', 1, 'Garanti', 'Var'), ('ARZ', 'AFIS', 'S0001', 2, 'Öncelik', 'Normal'),
    ('TEKNIKT', 'SISNO', 'SN1001', 1, 'Kurulum Yeri', 'Kazan Dairesi');

-- ===================================================================== devices: card, new device, linked systems, meter readings

UPDATE cihazlar SET ukodu = 'BR-24', sistem = 'KAZAN', adres = 'Cemal Gürsel Cad. No:12 Kazan Dairesi',
    ulke = 'Türkiye', sehir = 'İzmir', ilce = 'Karşıyaka', semt = 'Bostanlı', fattar = DATE '2023-03-01',
    montarih = DATE '2023-03-15', sozbast = DATE '2024-01-01', sozbitt = DATE '2024-12-31'
WHERE sisno = 'SN1001';

-- A second system at Ege Makina, under SN1001, to link to its service slip.
INSERT INTO cihazlar (sisno, kodu, serino, marka, model, ustsisno) VALUES ('SN1B01', 'M001', 'SR-779', 'Isıtek', 'P10', 'SN1001');

UPDATE servisler SET kodu = 'M001', sisno = 'SN1001' WHERE afis = 'S0001';

INSERT INTO numaratorler (afis, kodu, sisno, a4sb, a3sb, a4r, a3r, fire, toplam, kullanici, tarih) VALUES
    ('S0001', 'M001', 'SN1001', 1200, 300, 450, 50, 10, 2000, 'P001', TIMESTAMP '2024-04-10 11:00:00');

-- ===================================================================== system messages and the staff map

UPDATE sistem_mesajlari SET tarih = TIMESTAMP '2024-05-03 08:15:00', title = 'Servis Fişi',
    message = 'S0001 size atandı;Ege Makina A.Ş.'
WHERE pkodu = 'P001';
INSERT INTO sistem_mesajlari (pkodu, tarih, title, message) VALUES
    ('P0B2', TIMESTAMP '2024-05-03 08:20:00', 'Görüşme', 'G0001 yarın 14:00');

INSERT INTO personel_konumlari (tekn, konumaciklama, snippet, enlem, boylam) VALUES
    ('P001', 'Demo Kullanıcı', 'Ege Makina A.Ş. - 03.05.2024 09:40', 38.4552, 27.1123),
    ('P0B2', 'Ayşe Kaya', 'Başkent Isı Ltd. - 03.05.2024 09:55', 39.9208, 32.8541);

-- ===================================================================== open services

-- S0001: P001's open slip at Ege Makina, on device SN1001, reported by Ali Yılmaz, urgent.
UPDATE servisler SET kodu = 'M001', sisno = 'SN1001', acil = 'E', tarih = DATE '2024-05-02', saat = TIME '08:45:00',
    bildiren = 'Ali Yılmaz', adres1 = 'Cemal Gürsel Cad. No:12 Karşıyaka İzmir', rtekn = 'P001',
    rtarih = DATE '2024-05-03', rsaat = TIME '10:00:00', rsaat2 = TIME '12:00:00',
    bariz = 'Kombi su akıtıyor', enlem = '38.4622', boylam = '27.1112'
WHERE afis = 'S0001';
UPDATE firmalar SET enlem = '38.4600', boylam = '27.1100' WHERE kodu = 'M001';

-- S0C01: a closed slip of P001 at Başkent Isı, with its result and two operations.
INSERT INTO servisler (afis, tekn, kapali, kodu, sisno, tarih, saat, bildiren, rtekn, bariz, gtarih, vsaat, asaat,
    netice, istesalmus, aciklama) VALUES
    ('S0C01', 'P001', TRUE, 'M002', 'SN2001', DATE '2024-04-10', TIME '09:00:00', 'Can Öztürk', 'P001',
     'Brülör ateşlemiyor', DATE '2024-04-11', TIME '09:30:00', TIME '11:15:00',
     'Ateşleme elektrodu değişti', 'Can Öztürk', 'Yıllık bakım da yapıldı');
INSERT INTO servis_islemleri (afis, durum, aciklama, teknisyen, saat1, saat2) VALUES
    ('S0C01', 'YOLA ÇIK', 'YOLA ÇIKILDI', 'P001', TIMESTAMP '2024-04-11 09:00:00', TIMESTAMP '2024-04-11 09:00:00'),
    ('S0C01', 'ARIZA', 'Elektrod değiştirildi', 'P001', TIMESTAMP '2024-04-11 09:40:00', TIMESTAMP '2024-04-11 10:30:00');

-- ===================================================================== service slip print, photos, check lists

-- Two templates; the boiler one was half filled in on S0001.
INSERT INTO checklistler (checkid, checklistname) VALUES ('CL1', 'Kombi Bakım Listesi'), ('CL2', 'Klima Bakım Listesi');
INSERT INTO checklist_kontrolleri (checkid, controlid, controltype, controlhint, controlmax) VALUES
    ('CL1', 101, 'text', 'Gaz basıncı (mbar)', 10),
    ('CL1', 102, 'check', 'Baca kontrol edildi', 1),
    ('CL1', 103, 'check', 'Filtre temizlendi', 1),
    ('CL2', 201, 'text', 'Gaz basıncı (psi)', 10);
INSERT INTO checklist_sonuclari (checkid, afis, controlid, sonuc) VALUES
    ('CL1', 'S0001', 101, '20'), ('CL1', 'S0001', 102, 'E');

-- ===================================================================== invoices and the account statement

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

-- ===================================================================== waybills and goods delivery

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

-- ===================================================================== quotes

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

-- ===================================================================== orders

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
