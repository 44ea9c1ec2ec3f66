package com.velvavex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.vision.barcode.Barcode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import erp.ErpServer;

/** Test helpers: the preferences a successful login writes, waiting for AsyncTasks, reading screens. */
final class Ortam {
    private Ortam() {
    }

    /**
     * Starts the company service's stand-in for one test. Material keeps its snackbar queue in a
     * static: a snackbar an earlier test left showing (its screen gone, its timeout on that test's
     * looper) would hold every later snackbar back, so each test starts with an empty queue, and
     * drops the snackbars the last test kept (SnackbarTutucu).
     */
    static ErpServer baslat() {
        SnackbarTutucu.TUTULANLAR.clear();
        try {
            java.lang.reflect.Field kuyruk = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            kuyruk.setAccessible(true);
            kuyruk.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return ErpServer.start(0);
    }

    /** Writes what KullaniciGirisi's BaglantiTestiYap stores on success, pointing NAMESPACE at the stand-in. */
    static void girisYapilmis(ErpServer erp, String... moduller) {
        android.content.SharedPreferences.Editor e = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("NAMESPACE", erp.url()).putString("kullaniciadi", "P001")
                .putString("kulladi", "demo").putString("KNO", "1").putString("lisans", "FIRMA1")
                .putString("tema", "anyType{}").putString("resimyolu", "anyType{}");
        for (String modul : moduller) {
            e.putString(modul, "E");
        }
        e.commit();
    }

    /**
     * Runs the main looper until the condition holds (AsyncTasks work on real threads). Its clock
     * keeps pace with the wait, so animations and timeouts (a snackbar leaving for the next) run.
     */
    static void bekle(BooleanSupplier kosul) {
        long son = System.currentTimeMillis() + 15000;
        while (!kosul.getAsBoolean()) {
            if (System.currentTimeMillis() > son) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The public Downloads folder, made part of the external storage as on a device, with the
     * folders FileProvider keeps from the first test's sandbox in its static cache forgotten.
     */
    static File indirilenler() throws ReflectiveOperationException {
        Field onbellek = FileProvider.class.getDeclaredField("sCache");
        onbellek.setAccessible(true);
        ((Map<?, ?>) onbellek.get(null)).clear();
        File klasor = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(klasor.getParentFile().toPath());
        klasor.mkdirs();
        return klasor;
    }

    /** Starts the screen as Android would (created, started, resumed, visible). */
    static <T extends Activity> T ac(Class<T> ekran) {
        return Robolectric.buildActivity(ekran).setup().get();
    }

    /** Starts the screen the intent names, as the screen that sent it would. */
    static <T extends Activity> T ac(Class<T> ekran, Intent intent) {
        org.junit.Assert.assertEquals(ekran.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ekran, intent).setup().get();
    }

    /** The first column of the first row the stand-in's database gives for the query. */
    static String sorgu(ErpServer erp, String sql, String... degerler) throws SQLException {
        try (Connection c = erp.db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < degerler.length; i++) {
                ps.setString(i + 1, degerler[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    static String metin(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void yaz(Activity a, int id, String yazi) {
        ((EditText) a.findViewById(id)).setText(yazi);
    }

    /** Waits until the screen shows the text (a snackbar's, for one). */
    static void gosterir(Activity ekran, String yazi) {
        bekle(() -> metinler(ekran.getWindow().getDecorView()).contains(yazi));
    }

    /** Whether a snackbar in the view tree shows exactly the text. */
    static boolean snackbarda(View v, String yazi) {
        if (v.getId() == R.id.snackbar_text && yazi.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (snackbarda(((ViewGroup) v).getChildAt(i), yazi)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sets one of the preferences the app reads. */
    static void tercih(String anahtar, String deger) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(anahtar, deger).commit();
    }

    /** Waits for the list's rows, then returns the position of the first row showing the text. */
    static int satir(ListView liste, String yazi) {
        bekle(() -> liste.getAdapter() != null);
        ListAdapter a = liste.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (metinler(a.getView(i, null, liste)).contains(yazi)) {
                return i;
            }
        }
        throw new AssertionError("no row " + yazi);
    }

    /** Taps the first row showing the text, once the list has its rows. */
    static void tikla(ListView liste, String yazi) {
        int i = satir(liste, yazi);
        liste.performItemClick(liste.getAdapter().getView(i, null, liste), i, i);
    }

    /** Long-presses the first row showing the text. */
    static void uzunBas(ListView liste, String yazi) {
        int i = satir(liste, yazi);
        liste.getOnItemLongClickListener().onItemLongClick(liste, liste.getAdapter().getView(i, null, liste), i, i);
    }

    /** What the scanner hands back for a scanned code. */
    static Intent barkod(String deger) {
        Barcode b = new Barcode();
        b.displayValue = deger;
        return new Intent().putExtra("barcode", b);
    }

    /** Answers the open question dialog with its positive button. */
    static void onayla() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the list has been loaded again (a new adapter) after an action. */
    static void yenilenir(ListView liste, Runnable eylem) {
        ListAdapter once = liste.getAdapter();
        eylem.run();
        bekle(() -> liste.getAdapter() != once);
    }

    /** Scrolls the list to its last row and lets it come to rest there, as a finger would. */
    static void sonaKaydir(ListView liste) {
        liste.setSelection(liste.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(liste.getCount() - 1, liste.getLastVisiblePosition());
        shadowOf(liste).getOnScrollListener().onScrollStateChanged(liste, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static Intent sonraki(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Every text the view tree shows (texts and hints), in order. */
    static String metinler(View v) {
        StringBuilder sb = new StringBuilder();
        topla(v, sb);
        return sb.toString();
    }

    private static void topla(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                sb.append(s).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                topla(g.getChildAt(i), sb);
            }
        }
    }
}
