/*
 * Exercises several screens against a fresh ErpServer per test: a message reply the service
 * rejects, the system message list and its deletes, push messages turned into posted
 * notifications, the staff map, and the two floating buttons on Menu. Unlike the other suites, the
 * login happens inside each test, with whatever extra arguments that screen's test passes to
 * Ortam.girisYapilmis. The push tests run the messaging service directly and read what the
 * NotificationManager shadow holds. The map test replaces the real map with a dynamic proxy that
 * records markers. Helpers wait on loads and snackbars, because screens fill and report
 * asynchronously.
 */
package com.velvavex;

import static com.velvavex.Ortam.yenilenir;
import static com.velvavex.Ortam.tikla;
import static com.velvavex.Ortam.tercih;
import static com.velvavex.Ortam.satir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import erp.ErpServer;

/**
 * A failed message reply, system messages, push notifications, the staff map, and
 * Menu's about button.
 */
@RunWith(RobolectricTestRunner.class)
public class MesajlarTest {

    /**
     * A new server for every test, stopped in durdur.
     */
    private ErpServer erp;

    @Before
    public void baslat() {
        // No login here, because each test logs in itself and the notification tests do not log in
        // at all.
        erp = Ortam.baslat();
    }

    @After
    public void durdur() {
        erp.stop();
    }


    private String sorgu(String sql, String... degerler) throws SQLException {
        return Ortam.sorgu(erp, sql, degerler);
    }

    /** Menu once its rows have arrived. */
    private static Menu menu() {
        Menu menu = Ortam.ac(Menu.class);
        ListView liste = menu.findViewById(R.id.anamenulist);
        // Menu is treated as usable only once its main list has an adapter.
        Ortam.bekle(() -> liste.getAdapter() != null);
        return menu;
    }



    private static void onayla() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the screen's snackbar holds the text (shown, or still sliding in). */
    private static void gosterir(Activity ekran, String yazi) {
        // Searches the whole decor view, so the check passes as soon as the text is anywhere in
        // the view hierarchy.
        Ortam.bekle(() -> Ortam.snackbarda(ekran.getWindow().getDecorView(), yazi));
    }


    // ------------------------------------------------------------ my messages (MesajDetayi)

    @Test
    public void gonderilemeyenYanitBildirilmezMesajOkunmamisKalir() throws SQLException {
        Ortam.girisYapilmis(erp, "mesajlar");
        Menu menu = menu();
        tikla(menu.findViewById(R.id.anamenulist), menu.getString(R.string.okunmamismesajlarim));
        MesajListesi liste = Ortam.ac(MesajListesi.class, Ortam.sonraki(menu));
        tikla(liste.findViewById(R.id.mesajlistesi), "Ayşe Kaya");
        MesajDetayi detay = Ortam.ac(MesajDetayi.class, Ortam.sonraki(liste));
        // Longer than the service stores: it answers with an error.
        ((EditText) detay.findViewById(R.id.edittext_mesaj)).setText("x".repeat(2001));
        shadowOf(detay).clickMenuItem(R.id.mesaj_gonder);
        // The newest dialog right after the send is the wait dialog. It is captured at once so
        // that the wait below refers to this send.
        Dialog bekleme = ShadowDialog.getLatestDialog();
        Ortam.bekle(() -> !bekleme.isShowing());
        // There is no success snackbar and the screen stays open. Message 1 stays unread, and the
        // count of one shows that no reply row was stored.
        assertFalse(Ortam.snackbarda(detay.getWindow().getDecorView(), detay.getString(R.string.mesajgonderildi)));
        assertFalse(detay.isFinishing());
        assertEquals("FALSE", sorgu("SELECT okundu FROM mesajlar WHERE msgid = 1"));
        assertEquals("1", sorgu("SELECT COUNT(*) FROM mesajlar"));
    }

    // ------------------------------------------------------------ system messages (SistemMesajlari)

    private SistemMesajlari sistemMesajlari() {
        Ortam.girisYapilmis(erp);
        Menu menu = menu();
        tikla(menu.findViewById(R.id.anamenulist), menu.getString(R.string.sistemmesajlari));
        return Ortam.ac(SistemMesajlari.class, Ortam.sonraki(menu));
    }

    @Test
    public void sistemMesajiListelenirUzunBasilipSilinir() throws SQLException {
        // Inserts a second message for P001 directly into the table, so the list starts with two
        // rows.
        try (Connection c = erp.db()) {
            c.createStatement().execute("INSERT INTO sistem_mesajlari (pkodu, tarih, title, message)"
                    + " VALUES ('P001', TIMESTAMP '2024-05-01 10:00:00', 'Görev', 'Depo sayımı')");
        }
        SistemMesajlari ekran = sistemMesajlari();
        ListView liste = ekran.findViewById(R.id.mesajlistesi);
        // satir waits until a row with that text is shown, so the count check runs on a loaded
        // list.
        satir(liste, "Servis Fişi");
        assertEquals(2, liste.getAdapter().getCount());
        assertEquals("Tarih : 03.05.2024 08:15\nKonu : Servis Fişi\nMesaj : S0001 size atandı\nEge Makina A.Ş.\n",
                Ortam.metinler(liste.getAdapter().getView(0, null, liste)));

        yenilenir(liste, () -> {
            // The long press passes a null view with position 0, the top row. Confirming the
            // dialog deletes that row.
            liste.getOnItemLongClickListener().onItemLongClick(liste, null, 0, 0);
            onayla();
        });
        gosterir(ekran, ekran.getString(R.string.mesajsilindi));
        assertEquals(1, liste.getAdapter().getCount());
        satir(liste, "Depo sayımı");
        // The title left for P001 shows that the inserted message is the one that survived.
        assertEquals("Görev", sorgu("SELECT title FROM sistem_mesajlari WHERE pkodu = 'P001'"));
    }

    @Test
    public void tumSistemMesajlariYalnizKullanicininkileriSiler() throws SQLException {
        SistemMesajlari ekran = sistemMesajlari();
        ListView liste = ekran.findViewById(R.id.mesajlistesi);
        satir(liste, "Servis Fişi");
        yenilenir(liste, () -> {
            // The menu item removes all of this user's messages. The empty-list message appears,
            // P001's rows are gone, and the one row belonging to another pkodu stays.
            shadowOf(ekran).clickMenuItem(R.id.tummesajlarisil);
            onayla();
        });
        gosterir(ekran, ekran.getString(R.string.sistemmesajinizbulunmamaktadir));
        assertEquals(0, liste.getAdapter().getCount());
        assertEquals("0", sorgu("SELECT COUNT(*) FROM sistem_mesajlari WHERE pkodu = 'P001'"));
        assertEquals("1", sorgu("SELECT COUNT(*) FROM sistem_mesajlari WHERE pkodu <> 'P001'"));
    }

    @Test
    public void baskaYerdeSilinmisMesajSilinemediDer() throws SQLException {
        SistemMesajlari ekran = sistemMesajlari();
        ListView liste = ekran.findViewById(R.id.mesajlistesi);
        satir(liste, "Servis Fişi");
        try (Connection c = erp.db()) {
            // Removes the user's rows directly in the database, so the delete request from the
            // screen finds nothing.
            c.createStatement().execute("DELETE FROM sistem_mesajlari WHERE pkodu = 'P001'");
        }
        liste.getOnItemLongClickListener().onItemLongClick(liste, null, 0, 0);
        onayla();
        // The screen reports the failure and keeps its one row instead of removing it locally.
        gosterir(ekran, ekran.getString(R.string.mesajsilinemedi));
        assertEquals(1, liste.getAdapter().getCount());
    }

    // ------------------------------------------------------------ push notifications (MyFirebaseMessagingService)

    /** Hands the service a data message as Firebase would; answers the notification it posted. */
    private static Notification bildirim(String baslik, String mesaj) {
        // setupService creates the service the way the system would. onMessageReceived is then
        // called by hand with a data-only message carrying the "title" and "message" keys.
        MyFirebaseMessagingService servis = Robolectric.setupService(MyFirebaseMessagingService.class);
        servis.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", baslik).addData("message", mesaj).build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0. The shadow returns null when nothing was
        // posted, and the disabled-alert test relies on that.
        return shadowOf(nm).getNotification(0);
    }

    private static String acar(Notification n) {
        // The saved intent behind contentIntent names the activity that tapping the notification
        // opens.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void bildirimBasligininEkraniniAcar() {
        // A "uyari" preference of "E" lets notifications through, while "H" stops them, as the
        // later test shows.
        tercih("uyari", "E");
        // Each title selects its target screen, and the title and text are copied unchanged into
        // the notification extras.
        String[][] durumlar = {
            {"Servis Fişi", Acikservislerimlistesi.class.getName()},
            {"Mesaj", MesajListesi.class.getName()},
            {"Görüşme", Acikgorusmelerimlistesi.class.getName()},
            {"Duyuru", Menu.class.getName()},
        };
        for (String[] d : durumlar) {
            Notification n = bildirim(d[0], "S0001 size atandı");
            assertEquals(d[0], n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("S0001 size atandı", n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(d[0], d[1], acar(n));
        }
        // These titles only post a notification and start no activity directly.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void silinenVeyaDondurulanHesapGiriseDoner() {
        tercih("uyari", "E");
        for (String baslik : new String[] {"Kullanıcı Silindi", "Hesap Donduruldu"}) {
            // The two account titles also start the login screen immediately. NEW_TASK is required
            // because the start comes from a service context rather than an activity.
            Notification n = bildirim(baslik, "Yöneticinize başvurunuz");
            assertEquals(KullaniciGirisi.class.getName(), acar(n));
            Intent giris = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(KullaniciGirisi.class.getName(), giris.getComponent().getClassName());
            assertTrue((giris.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void uyariKapaliykenBildirimGosterilmez() {
        tercih("uyari", "H");
        assertNull(bildirim("Mesaj", "Yeni mesaj"));
    }

    // ------------------------------------------------------------ staff map (Harita)

    /** A map whose renderer records the markers added to it (the real one can't run here). */
    private static GoogleMap harita(List<MarkerOptions> isaretler) {
        // GoogleMap forwards its calls to the delegate, so a proxy delegate lets onMapReady run
        // without a renderer.
        return new GoogleMap((IGoogleMapDelegate) temsilci(IGoogleMapDelegate.class, isaretler));
    }

    private static Object temsilci(Class<?> tur, List<MarkerOptions> isaretler) {
        // Every method gets an answer. For addMarker, the MarkerOptions argument is first recorded
        // into the shared list.
        return Proxy.newProxyInstance(tur.getClassLoader(), new Class<?>[] {tur}, (o, m, args) -> {
            if (m.getName().equals("addMarker")) {
                isaretler.add((MarkerOptions) args[0]);
            }
            // An interface return type gets another recording proxy, so objects reached through
            // chained calls also accept calls. Primitive types get their zero value, because a
            // proxy that returns null for a primitive return type throws. Any other type gets
            // null.
            Class<?> r = m.getReturnType();
            if (r.isInterface()) {
                return temsilci(r, isaretler);
            }
            Object[] bos = {false, 0, 0f, 0L, 0d, null};
            Class<?>[] turler = {boolean.class, int.class, float.class, long.class, double.class};
            for (int i = 0; i < turler.length; i++) {
                if (r == turler[i]) {
                    return bos[i];
                }
            }
            return null;
        });
    }

    @Test
    public void haritaPersonelKonumlariniIsaretler() {
        Ortam.girisYapilmis(erp, "harita");
        Menu menu = menu();
        android.view.MenuItem oge = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.harita);
        assertTrue(oge.isVisible());
        // The drawer item must be visible for this login, and selecting it starts the map screen.
        menu.onNavigationItemSelected(oge);
        Harita ekran = Ortam.ac(Harita.class, Ortam.sonraki(menu));
        List<MarkerOptions> isaretler = new ArrayList<>();
        ekran.onMapReady(harita(isaretler));
        // Two staff locations give two markers in server order. Each marker has a name as its
        // title, the firm and time as its snippet, and the stored coordinates.
        assertEquals(2, isaretler.size());
        StringBuilder sb = new StringBuilder();
        for (MarkerOptions m : isaretler) {
            sb.append(m.getTitle()).append(" / ").append(m.getSnippet()).append(" @ ")
                    .append(m.getPosition().latitude).append(",").append(m.getPosition().longitude).append("\n");
        }
        assertEquals("Demo Kullanıcı / Ege Makina A.Ş. - 03.05.2024 09:40 @ 38.4552,27.1123\n"
                + "Ayşe Kaya / Başkent Isı Ltd. - 03.05.2024 09:55 @ 39.9208,32.8541\n", sb.toString());
    }

    // ------------------------------------------------------------ about (Menu's buttons)

    /** Touches the screen at the view's centre, as a finger would. */
    private static void dokun(Activity ekran, View v) {
        int[] yer = new int[2];
        v.getLocationInWindow(yer);
        // Centre of the view in window coordinates. For example, a 56 × 56 view at (100, 200)
        // gives (128, 228).
        float x = yer[0] + v.getWidth() / 2f;
        float y = yer[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap. Dispatching them through the
        // decor view lets hit-testing pick the view that receives the tap, unlike calling
        // performClick.
        MotionEvent asagi = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent yukari = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        ekran.getWindow().getDecorView().dispatchTouchEvent(asagi);
        ekran.getWindow().getDecorView().dispatchTouchEvent(yukari);
        asagi.recycle();
        yukari.recycle();
        // A view posts its click to the main looper on ACTION_UP, so the looper is idled before
        // the started activity is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void hakkimizdaVeTemaDugmeleriAyriYerdeDokunulur() {
        Ortam.girisYapilmis(erp);
        Menu menu = menu();
        View hakkimizda = menu.findViewById(R.id.fab);
        View tema = menu.findViewById(R.id.fab_theme);
        // A zero width would mean layout has not run, and the positions below would mean nothing.
        assertTrue(hakkimizda.getWidth() > 0);
        int[] a = new int[2];
        int[] b = new int[2];
        hakkimizda.getLocationInWindow(a);
        tema.getLocationInWindow(b);
        // The two rectangles must be disjoint: one lies wholly left of, right of, above or below
        // the other. For example, a button at x 0 with width 56 and another starting at x 56 only
        // touch edges, and that passes.
        assertTrue(a[0] + hakkimizda.getWidth() <= b[0] || b[0] + tema.getWidth() <= a[0]
                || a[1] + hakkimizda.getHeight() <= b[1] || b[1] + tema.getHeight() <= a[1]);

        // Each touch must start its own screen, so a touch at one button's centre must not land on
        // the other button.
        dokun(menu, hakkimizda);
        assertEquals(Hakkimizda.class.getName(), Ortam.sonraki(menu).getComponent().getClassName());
        dokun(menu, tema);
        assertEquals(Temalar.class.getName(), Ortam.sonraki(menu).getComponent().getClassName());
    }
}
