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
