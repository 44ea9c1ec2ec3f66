/*
 * Shows the teams returned by the EkipListele SOAP service as a paged list and opens a team's
 * service list when a row is tapped. Two AsyncTasks make the same call: Sonucal handles the first
 * load, the menu refresh and each next page, and Yenile handles swipe-to-refresh. Both build
 * EkipModel rows off the UI thread and hand them to the activity through the shared image_details
 * field. Each onPostExecute then swaps in a new EkipAdapter and reinstalls the click and scroll
 * listeners. Paging grows son by 50 and re-fetches the whole list up to that bound.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BulunanEkipler extends AnaMenu{
	ResultSetMetaData metaData; 
	ResultSetMetaData metaData2;
	ListView lv1;
	CoordinatorLayout coordinatorLayout;
	/**
	 * Of these, only lisans and NAMESPACE are assigned in onCreate, from default shared
	 * preferences. NAMESPACE holds the base address that "mservice.asmx" is appended to.
	 */
	String url,userName,password,driver,lisans,NAMESPACE;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Both tasks share this dialog, and each onPreExecute replaces it with a new one. The scroll
	 * listener reads it to avoid starting a load while another is running, and onDestroy reads it
	 * to dismiss it.
	 */
	private ProgressDialog pd;
	private Context context;
	/**
	 * Set to true once a response holds fewer rows than son, which means the server has no more
	 * rows. That blocks further page requests until a swipe refresh sets it back to false.
	 */
	Boolean loadingMore=false;
	ImageButton menuyedon;
	int ilk=1;
	/**
	 * son is the only bound sent to the service and grows by 50 per page. ilk grows alongside it
	 * but is never sent.
	 */
	int son=50;
	/**
	 * Overwritten by each row's Sayi value. A non-numeric value throws, and the whole load is
	 * treated as failed.
	 */
	int sayi=0;
	TableLayout tl;
	ArrayList<String> satir=new ArrayList<String>();
    TableRow renkTableRow ;
    /**
     * Stays null until the first successful load, then is replaced as a whole, never appended to.
     */
    ArrayList<EkipModel> image_details = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulunanekipler);

		context=this;
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		lisans=preferences.getString("lisans", "");

		NAMESPACE=preferences.getString("NAMESPACE", "");

	setTitle(getString(R.string.ekiptakip));
	lv1=(ListView)findViewById(R.id.ekiplistesi);
	coordinatorLayout = findViewById(R.id.coordinatorLayout);
    final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
	//yenile
	yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh(){
			// Resetting the flag lets paging resume after a refresh, even if an earlier short page
			// had stopped it.
			loadingMore=false;
			new Yenile().execute();
			// The spinner is cleared at once, because the task's own progress dialog shows the
			// wait.
			yenile.setRefreshing(false);
		}
	});

		
			// The first load uses son = 50.
			new Sonucal().execute();


	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.ekiptakiplistesi_menu, menu);

	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
 
    	// The menu refresh runs Sonucal, which keeps the scroll position and leaves loadingMore
    	// unchanged, unlike a swipe refresh.
    	if(item.getItemId() == R.id.yenile){
	try {
		new Sonucal().execute();

		   } catch (Exception e) {
		    e.printStackTrace();
		   }
	    }

	    // Returns true for every item, so no selection is passed on to the superclass.
	    return true;
	}

	@Override
	public void onBackPressed() {
	// Back always returns to Servis_menu and closes this screen.
	Intent intent = new Intent(this, Servis_menu.class);

	startActivity(intent);
	this.finish();
	}
	/**
	 * Same request and parsing as Sonucal, but after loading it jumps to the top of the list.
	 */
	class Yenile extends AsyncTask<Void,Void,Void>

	{
		boolean hata = false;



		@Override

		protected void onPreExecute() {

			super.onPreExecute();

			pd = new ProgressDialog(context);

			pd.setTitle("");

			pd.setMessage(getString(R.string.lutfenbekleyiniz));

			// Without cancel, the dialog stays up until onPostExecute dismisses it.
			pd.setCancelable(false);

			pd.setIndeterminate(false);

			pd.show();

		}



		@Override

		protected Void doInBackground(Void... params) {


			ArrayList<EkipModel> image_details1 = new ArrayList<EkipModel>();


			EkipModel map = new EkipModel();


			SoapObject sonuc,list;
			String SOAP_ACTION = "http://service.vendor.example/" + "EkipListele";

			String METHOD_NAME = "EkipListele";

			String NAMESPACE = "http://service.vendor.example/";
			// The local NAMESPACE shadows the field. The endpoint URL comes from the stored
			// preference, while the SOAP namespace is the fixed one.
			String URL = BulunanEkipler.this.NAMESPACE+"mservice.asmx";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// Only son is sent, so each call returns rows from the first one up to son rather than
			// just the next page.
			request.addProperty("son",son);
			request.addProperty("firmakodu",lisans);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.dotNet = true;

			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			try {

				androidHttpTransport.call(SOAP_ACTION, envelope);
				sonuc=(SoapObject) envelope.getResponse();

				// Properties that are not SoapObjects are skipped and add no row.
				for (int i = 0; i < sonuc.getPropertyCount(); i++) {
					Object property = sonuc.getProperty(i);
					if (property instanceof SoapObject) {
						list = (SoapObject) property;
						sayi=Integer.parseInt(list.getProperty("Sayi").toString());
						EkipModel map1 = new EkipModel();
						map1.setResim(ContextCompat.getDrawable(context, R.drawable.ekipler));
						map1.setEkipno(list.getProperty("Ekipno").toString());
						// The text "anyType{}" is treated as an empty value, giving a blank title.
						if(list.getProperty("EkipBaslik").toString().equals("anyType{}")){
							map1.setTitle("");
						}
						else{
							map1.setTitle(getString(R.string.ekipbaslik)+":"+list.getProperty("EkipBaslik").toString());
						}
						// Builds the technician line. If both are empty it shows "-". If only one
						// is set it shows that one. If both are set, Tekn "A" and Tekn2 "B" give
						// "A / B".
						if(list.getProperty("Tekn2").toString().equals("anyType{}"))
						{
							if(list.getProperty("Tekn").toString().equals("anyType{}"))
							{map1.setTitle1("-");}
							else{
								map1.setTitle1(list.getProperty("Tekn").toString());
							}


						}
						else
						{
							if (list.getProperty("Tekn").toString().equals("anyType{}"))
							{map1.setTitle1(list.getProperty("Tekn2").toString());}
							else{
								map1.setTitle1(list.getProperty("Tekn").toString()+" / "+list.getProperty("Tekn2").toString());
							}

						}

						map1.setCounter(list.getProperty("Ekipissayisi").toString());
						image_details1.add(map1);

					}
				}
			} catch (Exception e) {
				// On failure, the rows already shown are kept and the error is shown.
				e.printStackTrace();
				hata = true;
				return null;
			}

			// Assigned only after every row has parsed, so a failure partway through leaves the
			// previous list in place.
			image_details=image_details1;

			return null;



		}





		@Override

		protected void onPostExecute(Void unused) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
				return;
			}
			// The whole list is rebound in a new adapter, then scrolled to the first row.
			lv1.setAdapter(new EkipAdapter(BulunanEkipler.this, image_details));



			lv1.setSelectionFromTop(0, 0);
			pd.dismiss();
			// For example, with son = 50 and 30 rows returned, 50 > 30, so no further page is
			// requested.
			if(son>image_details.size())
			{
				loadingMore=true;
			}
			if(image_details.size()>0) {
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, final View view,
											int position, long id) {
						EkipModel map = (EkipModel) lv1.getItemAtPosition(position);
						try {
							view.startAnimation(AnimationUtils.loadAnimation(BulunanEkipler.this, R.anim.fade_out));

							Intent intent = new Intent(BulunanEkipler.this, EkipServisleriListesi.class);
							intent.putExtra("ekipno", map.getEkipno().toString());
							intent.putExtra("lisans", lisans);
							startActivity(intent);
							BulunanEkipler.this.finish();


						} catch (Exception e) {
							e.printStackTrace();
						}


					}
				});

				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView absListView, int scrollState) {
						int count = lv1.getCount();

						if (scrollState == SCROLL_STATE_IDLE) {
							// The pre-decrement turns count into the last index. With 50 rows, the
							// next page starts only when row 49 is visible, scrolling has stopped
							// and no dialog is showing.
							if (!pd.isShowing() && lv1.getLastVisiblePosition()>=--count) {
								if (loadingMore == false) {
									ilk = ilk + 50;
									son = son + 50;
									// Raises son from 50 to 100 before the call, so the next
									// request asks for up to 100 rows.
									new Sonucal().execute();
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
										 int visibleItemCount, int totalItemCount) {


						if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
							if (loadingMore == true) {


							}

						}

					}
				});
			}
			else
			{
				SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();

			}
		}}
	/**
	 * Loads or extends the list and keeps the user near the row they had reached.
	 */
	class Sonucal extends AsyncTask<Void,Void,Void>

	{
		boolean hata = false;



		@Override

		protected void onPreExecute() {

			super.onPreExecute();

			pd = new ProgressDialog(context);

			pd.setTitle("");

			pd.setMessage(getString(R.string.lutfenbekleyiniz));

			pd.setCancelable(false);

			pd.setIndeterminate(false);

			pd.show();

		}



		@Override

		protected Void doInBackground(Void... params) {


			ArrayList<EkipModel> image_details1 = new ArrayList<EkipModel>();

			EkipModel map = new EkipModel();

			SoapObject sonuc,list;
	String SOAP_ACTION = "http://service.vendor.example/" + "EkipListele";

	String METHOD_NAME = "EkipListele";

	String NAMESPACE = "http://service.vendor.example/";
	String URL = BulunanEkipler.this.NAMESPACE+"mservice.asmx";
	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("son",son);
		request.addProperty("firmakodu",lisans);
	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

	envelope.dotNet = true;

	envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);

	HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			try {

				androidHttpTransport.call(SOAP_ACTION, envelope);
				sonuc=(SoapObject) envelope.getResponse();

				for (int i = 0; i < sonuc.getPropertyCount(); i++) {
					Object property = sonuc.getProperty(i);
					if (property instanceof SoapObject) {
						list = (SoapObject) property;
						sayi=Integer.parseInt(list.getProperty("Sayi").toString());
						EkipModel map1 = new EkipModel();
						map1.setResim(ContextCompat.getDrawable(context, R.drawable.ekipler));
						map1.setEkipno(list.getProperty("Ekipno").toString());
						if(list.getProperty("EkipBaslik").toString().equals("anyType{}")){
							map1.setTitle("");
						}
						else{
							map1.setTitle(getString(R.string.ekipbaslik)+":"+list.getProperty("EkipBaslik").toString());
						}
						if(list.getProperty("Tekn2").toString().equals("anyType{}"))
						{
							if(list.getProperty("Tekn").toString().equals("anyType{}"))
							{map1.setTitle1("-");}
							else{
								map1.setTitle1(list.getProperty("Tekn").toString());
							}


						}
						else
						{
							if (list.getProperty("Tekn").toString().equals("anyType{}"))
							{map1.setTitle1(list.getProperty("Tekn2").toString());}
							else{
								map1.setTitle1(list.getProperty("Tekn").toString()+" / "+list.getProperty("Tekn2").toString());
							}

						}

						map1.setCounter(list.getProperty("Ekipissayisi").toString());
						image_details1.add(map1);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				hata = true;
				return null;
			}

			image_details=image_details1;
			return null;



		}





		@Override

		protected void onPostExecute(Void unused) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
				return;
			}
			// Saved before the adapter is replaced, because a new adapter resets the list to the
			// top.
			int index = lv1.getLastVisiblePosition();
			lv1.setAdapter(new EkipAdapter(BulunanEkipler.this, image_details));



			lv1.setSelectionFromTop(index, 0);
			pd.dismiss();
			// Same end-of-data check as in Yenile: a response shorter than son stops paging.
			if(son>image_details.size())
			{
				loadingMore=true;
			}
			if(image_details.size()>0) {
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, final View view,
											int position, long id) {
						EkipModel map = (EkipModel) lv1.getItemAtPosition(position);
						try {
							view.startAnimation(AnimationUtils.loadAnimation(BulunanEkipler.this, R.anim.fade_out));

							Intent intent = new Intent(BulunanEkipler.this, EkipServisleriListesi.class);
							// The next screen gets the team number and license code, and this
							// activity finishes, so back from there does not return here.
							intent.putExtra("ekipno", map.getEkipno().toString());
							intent.putExtra("lisans", lisans);
							startActivity(intent);
							BulunanEkipler.this.finish();


						} catch (Exception e) {
							e.printStackTrace();
						}


					}
				});

				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView absListView, int scrollState) {
						int count = lv1.getCount();

						if (scrollState == SCROLL_STATE_IDLE) {
							// Checking the dialog prevents a second Sonucal from starting while
							// this one's dialog is still up.
							if (!pd.isShowing()&& lv1.getLastVisiblePosition()>=--count) {
								if (loadingMore == false) {
									ilk = ilk + 50;
									son = son + 50;
									new Sonucal().execute();
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
										 int visibleItemCount, int totalItemCount) {


						if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
							if (loadingMore == true) {


							}

						}

					}
				});
			}
			else
			{
				SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();

			}
		}}

	@Override
	protected void onDestroy() {
		// A task still running when the activity is destroyed would leave its dialog attached to a
		// dead window, so it is dismissed here first.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
