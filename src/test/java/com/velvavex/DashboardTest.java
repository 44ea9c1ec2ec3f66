/*
 * Checks the screens behind the login against an ErpServer started for each test. Each test calls
 * Ortam.girisYapilmis itself with the module names it needs, so the menu and drawer are built for
 * that set. Screens are opened with Ortam.ac and the intent the previous screen started, and
 * changes are read back from the server's database through sorgu. The list helpers find rows by
 * the title of their model object rather than by the text shown.
 */
package com.velvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.sql.SQLException;

import erp.ErpServer;

/** The dashboard behind the licence: Menu, its drawer, themes, shortcuts, password, about. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private ErpServer erp;

    /**
     * Only the server starts here; each test sets its own login state.
     */
    @Before
    public void baslat() {
        erp = Ortam.baslat();
    }

    @After
    public void durdur() {
        erp.stop();
    }

    /** Menu once its counters and shortcuts have arrived (Sayilar, then Dashboard). */
    private static Menu menu() {
        Menu menu = Ortam.ac(Menu.class);
        ListView liste = menu.findViewById(R.id.anamenulist);
        // Callers read rows straight away, so the wait for the adapter has to happen here.
        Ortam.bekle(() -> liste.getAdapter() != null);
        return menu;
    }

    /** Position of the list row titled so; fails when there is none. */
    private static int satir(ListView liste, String baslik) {
        ListAdapter a = liste.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            // Rows come as AnaMenuModel, TemaMenuModel or ServisMenuModel, so one helper serves
            // Menu, Temalar and Servis_menu. Any other row type fails the cast.
            String t = o instanceof AnaMenuModel ? ((AnaMenuModel) o).getTitle()
                    : o instanceof TemaMenuModel ? ((TemaMenuModel) o).getTitle() : ((ServisMenuModel) o).getTitle();
            if (t.equals(baslik)) {
                return i;
            }
        }
        throw new AssertionError("no row " + baslik);
    }

    /** The texts of every row the list's adapter gives. */
    private static String satirlar(ListView liste) {
        // Rows are joined with no separator and there is no wait, so callers must already have an
        // adapter in place.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            sb.append(Ortam.metinler(liste.getAdapter().getView(i, null, liste)));
        }
        return sb.toString();
    }

    private static void tikla(ListView liste, String baslik) {
        int i = satir(liste, baslik);
        // Goes through performItemClick, so the list's own click listener runs, with the position
        // as both position and id.
        liste.performItemClick(liste.getAdapter().getView(i, null, liste), i, i);
    }

    private static void uzunBas(ListView liste, String baslik) {
        int i = satir(liste, baslik);
        // Calls the listener directly rather than long-clicking a view, so the list must have a
        // long-click listener set.
        liste.getOnItemLongClickListener().onItemLongClick(liste, liste.getAdapter().getView(i, null, liste), i, i);
    }

    /**
     * Presses the positive button of the newest dialog, which must be an androidx AlertDialog for
     * the cast to hold.
     */
    private static void onayla() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
    /**
     * Runs the SQL on this test's server, with the values filling its ? placeholders in order.
     */
    private String sorgu(String sql, String... degerler) throws SQLException {
        return Ortam.sorgu(erp, sql, degerler);
    }

    @Test
    public void menuSayaclariVeKisayollariGosterirVeAcar() {
        Ortam.girisYapilmis(erp, "servisler", "gorevler");
        Menu menu = menu();
        ListView liste = menu.findViewById(R.id.anamenulist);
        String ekran = satirlar(liste);
        // A stored shortcut shows its title followed by ">". Both counters show 1 with this data,
        // and there is no acikgorusmelerim row for this module set.
        assertTrue(ekran, ekran.contains("Sipariş Geçmişi\n>\n"));
        assertTrue(ekran, ekran.contains(menu.getString(R.string.acikservislerim) + "\n1\n"));
        assertTrue(ekran, ekran.contains(menu.getString(R.string.acikgorevlerim) + "\n1\n"));
        assertFalse(ekran, ekran.contains(menu.getString(R.string.acikgorusmelerim)));

        tikla(liste, menu.getString(R.string.acikservislerim));
        // Counter rows and shortcut rows both open their screens through a tap on the list.
        assertEquals(Acikservislerimlistesi.class.getName(), Ortam.sonraki(menu).getComponent().getClassName());
        tikla(liste, "Servis Geçmişi");
        assertEquals(ServisKaydiOlanFirmalar.class.getName(), Ortam.sonraki(menu).getComponent().getClassName());
    }

    @Test
    public void kisayolaUzunBasmakOnuSiler() throws SQLException {
        Ortam.girisYapilmis(erp);
        Menu menu = menu();
        uzunBas(menu.findViewById(R.id.anamenulist), "Sipariş Geçmişi");
        onayla();
        // The deletion ends with the menu starting another screen; waiting for that intent is how
        // the test knows the delete has finished.
        Ortam.bekle(() -> Ortam.sonraki(menu) != null);
        assertEquals(menu.getString(R.string.kisayolsilindi), ShadowToast.getTextOfLatestToast());
        assertEquals("0", sorgu("SELECT COUNT(*) FROM kisayollar WHERE scname = 'Sipariş Geçmişi'"));
        // A freshly opened Menu no longer lists the shortcut.
        assertFalse(satirlar(menu().findViewById(R.id.anamenulist)).contains("Sipariş Geçmişi"));
    }

    @Test
    public void cekmeceYalnizIzinliModulleriGosterirKartlarPenceresiKartlariAcar() {
        Ortam.girisYapilmis(erp, "servisler", "gorusmeler", "musteriler", "adaymusteriler", "kisiler");
        Menu menu = menu();
        android.view.Menu cekmece = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
        // Drawer items for modules not passed to girisYapilmis are hidden.
        assertFalse(cekmece.findItem(R.id.teklifler).isVisible());
        assertFalse(cekmece.findItem(R.id.faturalar).isVisible());
        int[] idler = {R.id.servisler, R.id.gorusmeler};
        Class<?>[] ekranlar = {Servis_menu.class, Gorusmeler_Menu.class};
        for (int i = 0; i < idler.length; i++) {
            MenuItem oge = cekmece.findItem(idler[i]);
            assertTrue(oge.isVisible());
            // Visible items open their screens through the activity's own
            // onNavigationItemSelected.
            menu.onNavigationItemSelected(oge);
            assertEquals(ekranlar[i].getName(), Ortam.sonraki(menu).getComponent().getClassName());
        }

        assertTrue(cekmece.findItem(R.id.kartlar).isVisible());
        // The kartlar item returns false and opens a popup instead of a screen. The popup's
        // listener is then called directly for each card item.
        assertFalse(menu.onNavigationItemSelected(cekmece.findItem(R.id.kartlar)));
        PopupMenu kartlar = ShadowPopupMenu.getLatestPopupMenu();
        int[] kartIdleri = {R.id.musteriler, R.id.adaymusteriler, R.id.kisiler};
        Class<?>[] kartEkranlari = {Musteriler.class, Adaymusteriler.class, Kisiler2.class};
        for (int i = 0; i < kartIdleri.length; i++) {
            shadowOf(kartlar).getOnMenuItemClickListener().onMenuItemClick(kartlar.getMenu().findItem(kartIdleri[i]));
            assertEquals(kartEkranlari[i].getName(), Ortam.sonraki(menu).getComponent().getClassName());
        }
    }

    @Test
    public void secilenTemaBildirilirKaydedilirVeSonrakiEkraniBoyar() throws SQLException {
        Ortam.girisYapilmis(erp);
        Menu menu = menu();
        menu.findViewById(R.id.fab_theme).performClick();
        Temalar temalar = Ortam.ac(Temalar.class, Ortam.sonraki(menu));
        tikla(temalar.findViewById(R.id.listview), temalar.getString(R.string.mavi));
        // Picking the mavi row makes Temalar store MAV for the user on the server and in the tema
        // preference, then finish and start Menu again.
        Ortam.bekle(temalar::isFinishing);

        assertEquals("MAV", sorgu("SELECT tema FROM kullanicilar WHERE kadi = 'demo'"));
        assertEquals("MAV", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("tema", ""));
        Menu yeni = Ortam.ac(Menu.class, Ortam.sonraki(temalar));
        TypedValue renk = new TypedValue();
        // The new Menu is themed from that choice: its colorPrimary resolves to the value asserted
        // below.
        yeni.getTheme().resolveAttribute(R.attr.colorPrimary, renk, true);
        assertEquals(0xFF0288D1, renk.data);
    }

    @Test
    public void altMenudenEklenenKisayoluMenuGosterir() throws SQLException {
        Ortam.girisYapilmis(erp);
        Servis_menu servis = Ortam.ac(Servis_menu.class);
        ListView liste = servis.findViewById(R.id.listview);
        Ortam.bekle(() -> liste.getAdapter() != null);
        String baslik = servis.getString(R.string.acikservislerim);
        // A long press on a Servis_menu row, once confirmed, adds a shortcut whose sclink is the
        // target screen's class name.
        uzunBas(liste, baslik);
        onayla();
        Ortam.bekle(() -> servis.getString(R.string.kisayoleklendi).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(Acikservislerimlistesi.class.getName(),
                sorgu("SELECT sclink FROM kisayollar WHERE kadi = 'demo' AND scname = ?", baslik));
        Menu menu = menu();
        ListView menuListesi = menu.findViewById(R.id.anamenulist);
        // Menu then lists the new shortcut like the stored ones, with ">", and a tap opens the
        // same screen.
        assertTrue(satirlar(menuListesi).contains(baslik + "\n>\n"));
        tikla(menuListesi, baslik);
        assertEquals(Acikservislerimlistesi.class.getName(), Ortam.sonraki(menu).getComponent().getClassName());
    }

    /** Menu → the "Şifre Değiştir" shortcut → SifreDegistir, filled in and sent. */
    private SifreDegistir sifreDegistir(String eski, String yeni) {
        Menu menu = menu();
        tikla(menu.findViewById(R.id.anamenulist), "Şifre Değiştir");
        SifreDegistir ekran = Ortam.ac(SifreDegistir.class, Ortam.sonraki(menu));
        ((EditText) ekran.findViewById(R.id.sifreeski)).setText(eski);
        ((EditText) ekran.findViewById(R.id.sifreyeni)).setText(yeni);
        ((EditText) ekran.findViewById(R.id.sifretekrar)).setText(yeni);
        // The same new password goes into both the new and the repeat fields, so the two always
        // match.
        ekran.findViewById(R.id.buton_sifredegistir).performClick();
        return ekran;
    }

    @Test
    public void kisayoldanAcilanEkranSifreyiDegistirir() throws SQLException {
        Ortam.girisYapilmis(erp);
        sifreDegistir("1234", "5678");
        // The toast shows the password service's reply, and the user's stored password is updated.
        assertEquals("Şifre Değiştirildi", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", sorgu("SELECT sifre FROM kullanicilar WHERE kadi = 'demo'"));
    }

    @Test
    public void yanlisEskiSifredeServisinCevabiniGosterir() throws SQLException {
        Ortam.girisYapilmis(erp);
        sifreDegistir("9999", "5678");
        // With a wrong old password, the service's refusal is shown as it came and the stored
        // password stays unchanged.
        assertEquals("Eski Şifre Hatalı", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", sorgu("SELECT sifre FROM kullanicilar WHERE kadi = 'demo'"));
    }

    @Test
    public void hakkimizdaBayininAdresleriniGosterir() {
        Ortam.girisYapilmis(erp);
        // The bayiweb, bayimail and bayitel preferences are written before Menu opens, and
        // Hakkimizda shows each one as its own text.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("bayiweb", "www.bayi.example").putString("bayimail", "destek@bayi.example")
                .putString("bayitel", "0212 555 00 00").commit();
        Menu menu = menu();
        menu.findViewById(R.id.fab).performClick();
        Hakkimizda hakkimizda = Ortam.ac(Hakkimizda.class, Ortam.sonraki(menu));
        String ekran = Ortam.metinler(hakkimizda.getWindow().getDecorView());
        assertTrue(ekran, ekran.contains("www.bayi.example\n"));
        assertTrue(ekran, ekran.contains("destek@bayi.example\n"));
        assertTrue(ekran, ekran.contains("0212 555 00 00\n"));
    }

    @Test
    public void baglantiYokkenEkranAcilirVeUyariGosterir() {
        Ortam.girisYapilmis(erp);
        // With no active network, Menu still opens and shows internetbaglantisi.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Menu menu = Ortam.ac(Menu.class);
        Ortam.gosterir(menu, menu.getString(R.string.internetbaglantisi));
    }
}
