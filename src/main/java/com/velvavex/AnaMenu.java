/*
 * Base activity that applies a saved theme and builds a navigation drawer for the screens that
 * extend it. Overriding setContentView picks a theme from the "tema" preference, inflates the
 * layout, then calls onCreateDrawer. The drawer is built only when a network connection is active:
 * it reads per-module flags from the default SharedPreferences, shows only the entries whose flag
 * is "E", and loads the header logo from a saved path. Drawer taps open the matching screen and
 * finish this one. The flags that onCreateDrawer stores in fields are read again by the cards
 * popup, so item handling depends on that setup having run.
 */
package com.velvavex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

public class AnaMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private CoordinatorLayout coordinatorLayout;
    private ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    ImageView logo;
    /**
     * Module flags copied from preferences in onCreateDrawer. A value of "E" enables the matching
     * drawer entry; any other value, including the empty default, hides it.
     */
    String musteriler,adaymusteriler,cihazlar,kisiler,servisler,gorusmeler, verilenteklifler,irsaliyeler,faturalar;
    String tema;
    String harita,deposayim,talepyonetimi,isakisi;
    /**
     * resimyolu holds the image location for the drawer header logo.
     */
    String  gps,alinansiparisler,stokekstre,cariekstre,kullaniciadi,resimyolu;
    SharedPreferences preferences;

    protected void onCreateDrawer() {
        // With no active network the whole setup is skipped, so the flag fields stay null and no
        // item listener is registered.
        if (InternetKontrol())
        {
            // A missing key reads as an empty string, which never equals "E", so an absent flag
            // hides its entry.
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            musteriler=preferences.getString("musteriler","").toString();
            adaymusteriler=preferences.getString("adaymusteriler","").toString();
            kisiler=preferences.getString("kisiler","").toString();
            cihazlar=preferences.getString("cihazlar","").toString();
            servisler=preferences.getString("servisler","").toString();
            gorusmeler=preferences.getString("gorusmeler","").toString();
            verilenteklifler=preferences.getString("verilenteklifler","").toString();
            alinansiparisler=preferences.getString("alinansiparisler","").toString();
            stokekstre=preferences.getString("stokekstre","").toString();
            cariekstre=preferences.getString("cariekstre","").toString();
            kullaniciadi=preferences.getString("kullaniciadi", "").toString();
            resimyolu=preferences.getString("resimyolu", "").toString();
            harita=preferences.getString("harita", "").toString();
            deposayim=preferences.getString("deposayim", "").toString();
            talepyonetimi=preferences.getString("talepyonetimi", "").toString();
            // The preference keys here are "fatura" and "irsaliye", not the plural field names.
            faturalar=preferences.getString("fatura", "").toString();
            irsaliyeler=preferences.getString("irsaliye","").toString();
            isakisi=preferences.getString("isakisi", "").toString();

            // These lookups need the inflated layout, which is why setContentView calls this
            // method only after super.setContentView.
            drawerLayout = findViewById(R.id.drawer_layout);
            coordinatorLayout = findViewById(R.id.coordinatorLayout);

            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The toggle links the toolbar's navigation button to opening and closing the drawer;
            // both description string ids are passed as 0.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
            drawerLayout.setDrawerListener(drawerToggle);

            // Makes the toolbar indicator match the drawer's current open or closed state.
            drawerToggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            logo = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.logo);
            // The literal "anyType{}" is treated as no saved image and leaves the layout's default
            // logo; any other value is handed to Picasso as the image location.
            if (!resimyolu.equals("anyType{}"))
            {Picasso.get().load(resimyolu).into(logo);}
            // Tapping the header logo opens Menu and finishes this screen.
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(AnaMenu.this, Menu.class);
                    startActivity(i);
                    finish();
                }
            });

            android.view.Menu menu =navigationView.getMenu();
            MenuItem kartlar=menu.findItem(R.id.kartlar);
            MenuItem servis=menu.findItem(R.id.servisler);
            MenuItem gorusme=menu.findItem(R.id.gorusmeler);
            MenuItem tekliff=menu.findItem(R.id.teklifler);
            MenuItem siparisss=menu.findItem(R.id.siparisler);
            MenuItem harita_=menu.findItem(R.id.harita);
            MenuItem deposayim_=menu.findItem(R.id.deposayim);
            MenuItem talepyonetimi_=menu.findItem(R.id.talepyonetimi);
            MenuItem irsaliye=menu.findItem(R.id.irsaliyeler);
            MenuItem fatura=menu.findItem(R.id.faturalar);
            MenuItem isakisi_=menu.findItem(R.id.gunlukisakisi);

            // The cards entry covers three modules, so it shows if at least one flag is "E". For
            // example, musteriler not "E" and adaymusteriler "E" shows it, and the popup then
            // hides only the customers item.
            if (musteriler.equals("E")||adaymusteriler.equals("E")||kisiler.equals("E"))
            {
                kartlar.setVisible(true);
            }
            else
            {kartlar.setVisible(false);}

            // Each remaining entry maps to exactly one flag. setVisible is called in both
            // branches, so an entry that was visible is hidden when its flag is off.
            if (servisler.equals("E")) {servis.setVisible(true);} else {servis.setVisible(false);}
            if (irsaliyeler.equals("E")) {irsaliye.setVisible(true);} else {irsaliye.setVisible(false);}
            if (faturalar.equals("E")) {fatura.setVisible(true);} else {fatura.setVisible(false);}
            if (gorusmeler.equals("E")) {gorusme.setVisible(true);} else {gorusme.setVisible(false);}
            if (verilenteklifler.equals("E")) { tekliff.setVisible(true);} else { tekliff.setVisible(false);}
            if (alinansiparisler.equals("E")) { siparisss.setVisible(true);} else { siparisss.setVisible(false);}
            if (deposayim.equals("E")) { deposayim_.setVisible(true);} else {deposayim_.setVisible(false);}
            if (talepyonetimi.equals("E")) { talepyonetimi_.setVisible(true);} else {talepyonetimi_.setVisible(false);}
            if (harita.equals("E")) { harita_.setVisible(true);} else {harita_.setVisible(false);}
            if (isakisi.equals("E")) { isakisi_.setVisible(true);} else {isakisi_.setVisible(false);}

            // The listener is registered here only, on the connected path, after the flags have
            // been loaded.
            navigationView.setNavigationItemSelectedListener(this);
        }else {
            // On the offline path the coordinator layout is looked up only to anchor the
            // connection message, and drawerLayout stays null.
            coordinatorLayout = findViewById(R.id.coordinatorLayout);
            SnackBar.make(coordinatorLayout, getString(R.string.internetbaglantisi), Snackbar.LENGTH_LONG).show();
        }}

    /**
     * Subclasses calling setContentView get theming and drawer setup automatically. Unknown or
     * empty codes and the literal "anyType{}" fall back to AppTheme. For example, "GS" selects
     * AppThemeGS and "MAV" selects AppThemeACM.
     */
    @Override
    public void setContentView(int layoutResID) {
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        tema=preferences.getString("tema", "");
        if (tema.equals("anyType{}"))
        {setTheme(R.style.AppTheme);}
        else if (tema.equals("BJK"))
        {setTheme(R.style.AppThemeBJK);}
        else if (tema.equals("FB"))
        {setTheme(R.style.AppThemeFB);}
        else if (tema.equals("GS"))
        {setTheme(R.style.AppThemeGS);}
        else if (tema.equals("TS"))
        {setTheme(R.style.AppThemeTS);}
        else if (tema.equals("BS"))
        {setTheme(R.style.AppThemeBS);}
        else if (tema.equals("TR"))
        {setTheme(R.style.AppThemeTR);}
        else if (tema.equals("TU"))
        {setTheme(R.style.AppThemeTU);}
        else if (tema.equals("MAV"))
        {setTheme(R.style.AppThemeACM);}
        else if (tema.equals("MOR"))
        {setTheme(R.style.AppThemeMOR);}
        else if (tema.equals("PEM"))
        {setTheme(R.style.AppThemePEM);}
        else if (tema.equals("KAH"))
        {setTheme(R.style.AppThemeKAH);}
        else if (tema.equals("KYS"))
        {setTheme(R.style.AppThemeKYS);}
        else if (tema.equals("YSL"))
        {setTheme(R.style.AppThemeYSL);}
        else
        {setTheme(R.style.AppTheme);}

        // The theme must be set before the layout is inflated for it to take effect, and the
        // drawer setup needs the inflated views, so this order has to stay.
        super.setContentView(layoutResID);
        onCreateDrawer();
    }

    @Override
    public void onBackPressed() {

        // The drawer is looked up by id rather than taken from the field, so this also works after
        // onCreateDrawer skipped setup, as long as the layout has that id. Back first closes an
        // open drawer and leaves the screen only when the drawer is already closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The cards entry opens a popup and returns false. Every other matched entry starts its screen
     * and finishes this one. All non-cards taps then close the drawer and return true, including
     * an id that matches no branch.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        int id = item.getItemId();
        findViewById(item.getItemId());
        Intent intent;
        if (id == R.id.kartlar) {
            final PopupMenu popupMenu;
            try {
                // The popup is anchored to the menu item's action view. Any exception while
                // building it is caught and only logged.
                popupMenu = new PopupMenu(this,MenuItemCompat.getActionView(item));
                popupMenu.getMenuInflater().inflate(R.menu.popup_kartlar,popupMenu.getMenu());

                MenuItem musteri=popupMenu.getMenu().findItem(R.id.musteriler);
                MenuItem aday_musteri=popupMenu.getMenu().findItem(R.id.adaymusteriler);
                MenuItem kisi=popupMenu.getMenu().findItem(R.id.kisiler);

                // Popup items whose flag is not "E" are hidden, mirroring the rule that made the
                // cards entry visible.
                if (!musteriler.equals("E")) {musteri.setVisible(false);}
                if (!adaymusteriler.equals("E")) {aday_musteri.setVisible(false);}
                if (!kisiler.equals("E")) {kisi.setVisible(false);}

                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.musteriler) {
                            Intent i = new Intent(AnaMenu.this, Musteriler.class);
                            startActivity(i);
                            finish();
                            return true;
                        }

                        if (item.getItemId() == R.id.adaymusteriler) {
                            Intent i = new Intent(AnaMenu.this, Adaymusteriler.class);
                            startActivity(i);
                            finish();
                            return true;
                        }

                        // Unlike the two items above, this branch has no return of its own and
                        // falls through to the shared return below.
                        if (item.getItemId() == R.id.kisiler) {
                            Intent i = new Intent(AnaMenu.this, Kisiler2.class);
                            startActivity(i);
                            finish();

                        }
                        // Every popup tap is reported as handled, including one that matches none
                        // of the three ids.
                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false leaves the cards entry unselected, and because the drawer-closing
            // code below is not reached, the drawer stays open behind the popup.
            return false;
        }
        if (id == R.id.servisler) {
            intent = new Intent(this, Servis_menu.class);
            startActivity(intent);
            finish();

        }
        else if(id==R.id.faturalar)
        {
            intent = new Intent(this, Faturalar_Menu.class);
            startActivity(intent);
            finish();
        }
        else if(id==R.id.irsaliyeler)
        {
            intent = new Intent(this, Irsaliye_Menu.class);
            startActivity(intent);
            finish();
        }

        else   if (id == R.id.gorusmeler) {
            intent = new Intent(this, Gorusmeler_Menu.class);
            startActivity(intent);
            finish();

        }
        else   if (id == R.id.teklifler) {
            intent = new Intent(this, VerilenTekliflerMenu.class);
            startActivity(intent);
            finish();
        }
        else   if (id == R.id.siparisler) {
            intent = new Intent(this, Alinan_Siparisler_Menu.class);
            startActivity(intent);
            finish();
        }
        else if (id == R.id.harita) {
            intent = new Intent(this, Harita.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.deposayim) {
            intent = new Intent(this, Depo_Menu.class);
            startActivity(intent);
            finish();
        }
        else   if (id == R.id.talepyonetimi) {
            intent = new Intent(this, TalepYonetimi.class);
            startActivity(intent);
            finish();
        }
        else   if (id == R.id.gunlukisakisi) {
            intent = new Intent(this, GunlukIsAkisi.class);
            startActivity(intent);
            finish();
        }


        // Runs for every non-cards item, even after finish() was called in a branch above.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * True only when an active network exists and reports itself both available and connected. No
     * active network gives null and therefore false.
     */
    private boolean InternetKontrol()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }
}
