/*
 * Records stock transfers between the two depot codes in txtcdepo and txtgdepo through SOAP calls
 * to the service at the stored base address plus "mservice.asmx", and lists the lines on the
 * current slip in the second tab. A barcode, typed, scanned or picked from a search, goes through
 * DetayYazdirma and Yazdirma (StokBakiye), which fill the item fields and keep birim and kdv for
 * the next save. The add menu item runs DepoTransferiYap and DepoTransferi (DepoTransfer), which
 * sends fisno and stores the slip number that comes back. Yenile and Sonucal reload the slip's
 * lines with DepoTransferListesi, and a long press on a row deletes it with DepoTransferSil. All
 * of these share fisno, son, loadingMore, the lookup fields and one progress dialog, so a lookup
 * must come before a save.
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class DepoTransfer extends AnaMenu {
	/**
	 * A single progress dialog used by every task in this class; whichever onPreExecute runs first
	 * creates it. The scroll listeners read isShowing() on it to avoid starting a page load while
	 * a call is in progress.
	 */
	ProgressDialog pd;
	TabHost tabhost;
	ListView lv1;
	/**
	 * NAMESPACE holds the service base address from preferences; the call methods declare a local
	 * NAMESPACE for the SOAP namespace that hides this field. stokkod, cinsi, bakiye, birim and
	 * kdv keep the values from the most recent StokBakiye reply.
	 */
	String NAMESPACE,lisans,barkod,pkodu,stokkod,cinsi,bakiye,birim,kdv,cdepo,gdepo;
	SharedPreferences preferences;
	EditText txtcdepo,txtgdepo,txtstokkod,txtbarkod, txtcinsi,txtbakiye,txtmiktar,txtaciklama;
	CoordinatorLayout coordinatorLayout;
	Context context;
	/**
	 * son is the number of rows requested from DepoTransferListesi and grows by 50 for each page.
	 * fisno stays 0 until DepoTransfer returns a positive number. refno is set by a row long press
	 * just before the delete dialog opens.
	 */
	int ilk=1,son=50,sayi=0,refno=0,fisno=0;
	/**
	 * loadingMore becomes true once a reply brings back fewer rows than son, which stops paging.
	 * kontrol keeps one Enter press from starting two lookups.
	 */
	Boolean loadingMore = false,kontrol = false;
	/**
	 * Each successful list load replaces this list as a whole. It is null until the first load
	 * succeeds.
	 */
	ArrayList<StokSecimiModel> kullanilan_malzemeler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        context = this;
		setContentView(R.layout.depotransfer);
		// Missing keys default to the empty string, so NAMESPACE can end up as an empty base
		// address and every call would go to "mservice.asmx" alone.
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        pkodu = preferences.getString("kullaniciadi", "");
		txtcdepo = (EditText)findViewById(R.id.edittext_transfer_cdepo);
		txtgdepo = (EditText)findViewById(R.id.edittext_transfer_gdepo);
		txtbarkod = (EditText)findViewById(R.id.edittext_transfer_barkod);
		txtstokkod = (EditText)findViewById(R.id.edittext_transfer_stokkod);
        txtcinsi = (EditText)findViewById(R.id.edittext_transfer_cinsi);
        txtbakiye= (EditText)findViewById(R.id.edittext_transfer_bakiye);
        txtmiktar= (EditText)findViewById(R.id.edittext_transfer_miktar);
        txtaciklama= (EditText)findViewById(R.id.edittext_transfer_aciklama);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        setTitle(getString(R.string.depotransfer));
        lv1 = (ListView) findViewById(R.id.listview);
		tabhost = (TabHost) findViewById(R.id.tabhost);
		// A TabHost found by findViewById has to have setup() called before addTab. The first tab
		// holds the entry form and the second holds the list of transferred lines.
		tabhost.setup();
		TabHost.TabSpec spec = tabhost.newTabSpec("tag1");
		spec.setContent(R.id.tab1);
		spec.setIndicator(getString(R.string.depotransfer));
		tabhost.addTab(spec);
		spec = tabhost.newTabSpec("tag2");
		spec.setContent(R.id.tab2);
		spec.setIndicator(getString(R.string.aktarilanlar));
		tabhost.addTab(spec);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loadingMore lets paging resume after a refresh. setRefreshing(false)
                // runs right away because Yenile shows its own progress dialog.
                loadingMore = false;
                new Yenile().execute();
                yenile.setRefreshing(false);
            }
        });
        txtbarkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Scanning is only allowed once both depot fields contain text. The scanner result
                // arrives in onActivityResult with request code 0.
                if(txtcdepo.getText().toString().length()>0 && txtgdepo.getText().toString().length()>0) {
                    Intent i = new Intent(DepoTransfer.this, BarcodeScanner.class);
                    startActivityForResult(i, 0);
                }else{
                    SnackBar.make(coordinatorLayout,getString(R.string.cikisvegirisdeposeciniz),Snackbar.LENGTH_LONG).show();
                }
                return true;
            }
        });
        txtbarkod.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey is called for both the key-down and the key-up of Enter. The down event
                // sets kontrol and starts the lookup. The up event sees kontrol already set, skips
                // the lookup and resets it, so each press triggers one lookup. Every key event
                // sends while a depot field is empty shows the snackbar.
                if(txtcdepo.getText().toString().length()>0 && txtgdepo.getText().toString().length()>0) {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && !kontrol) {
                        kontrol = true;
                        new DetayYazdirma().execute();
                        return true;
                    }
                }else{
                    SnackBar.make(coordinatorLayout,getString(R.string.cikisvegirisdeposeciniz),Snackbar.LENGTH_LONG).show();
                }
                kontrol=false;
                return false;
            }
        });
        txtbarkod.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("X",String.valueOf(event.getRawX()));
                    Log.d("BARKODRIGHT",String.valueOf(txtbarkod.getRight()));
                    // a tap on the right-hand drawable opens the stock search
                    if (event.getX() >= ((txtbarkod.getRight()) - txtbarkod.getCompoundDrawables()[2].getBounds().width())) {
                        Intent nesnebarkod = new Intent(DepoTransfer.this, ServisBulunanStoklar.class);
                        nesnebarkod.putExtra("stokkod", txtbarkod.getText().toString());
                        startActivityForResult(nesnebarkod, 1);
                        return true;
                    }
                }
                return false;
            }
        });
        txtcdepo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Request code 3 fills txtcdepo. The depot list receives the license code so it
                // can filter by it.
                Intent i = new Intent(DepoTransfer.this,IlgiliDepoListesi.class);
                i.putExtra("lisans",lisans);
                startActivityForResult(i,3);
                return true;
            }
        });
        txtgdepo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Request code 4 fills txtgdepo, using the same list screen as txtcdepo.
                Intent i = new Intent(DepoTransfer.this,IlgiliDepoListesi.class);
                i.putExtra("lisans",lisans);
                startActivityForResult(i,4);
                return true;
            }
        });
    }
	/**
	 * Loads the current slip's lines and scrolls back to the top. It is used for pull-to-refresh,
	 * while Sonucal does the reloads after paging, saving and deleting.
	 */
	class Yenile extends AsyncTask<Void, Void, Void> {
		boolean hata = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pd == null)
				pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// This local list hides the field. It only replaces the field once the whole reply has
			// been parsed without error.
			ArrayList<StokSecimiModel> kullanilan_malzemeler = new ArrayList<StokSecimiModel>();
			StokSecimiModel wsModelSiparisler = new StokSecimiModel();
			String method = "DepoTransferListesi";
			String url = "http://service.example/" + method;
			String servisadi = NAMESPACE + "mservice.asmx";
			SoapObject request = new SoapObject("http://service.example/", method);
			// The request sends son and not a page offset, so every load returns all rows up to
			// son. Example: after two page loads son is 150 and the server is asked for up to 150
			// rows.
			request.addProperty("son", son);
			request.addProperty("fisno", fisno);
			request.addProperty("firmakodu",lisans);
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.implicitTypes = true;
			soapEnvelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(servisadi);
			try {
				transport.call(url, soapEnvelope);
				SoapObject response;
				response = (SoapObject) soapEnvelope.getResponse();
				for (int i = 0; i < response.getPropertyCount(); i++) {
					Object property = response.getProperty(i);
					// Each child SoapObject becomes one row, and other kinds of property are
					// skipped. sayi is overwritten on every row, so it ends up holding the last
					// row's value.
					if (property instanceof SoapObject) {
						SoapObject categorySoap = (SoapObject) property;
						// A non-numeric Sayi, Fisno or Refno throws. The catch below keeps the
						// rows shown before this load.
						sayi = Integer.parseInt(categorySoap.getProperty("Sayi").toString());
						wsModelSiparisler = new StokSecimiModel();
						wsModelSiparisler.setFisno(Integer.parseInt(categorySoap.getProperty("Fisno").toString()));
						wsModelSiparisler.setRefno(Integer.parseInt(categorySoap.getProperty("Refno").toString()));
						wsModelSiparisler.setStokkod(categorySoap.getProperty("Stokkod").toString());
						// ksoap2 renders an empty element as "anyType{}". An empty name becomes ""
						// and an empty quantity becomes "0".
						if(categorySoap.getProperty("Stokadi").toString().equals("anyType{}")){
							wsModelSiparisler.setStokadi("");
						}else{
							wsModelSiparisler.setStokadi(categorySoap.getProperty("Stokadi").toString());
						}
						if(categorySoap.getProperty("Miktar").toString().equals("anyType{}")){
							wsModelSiparisler.setCounter("0");
						}else{
							wsModelSiparisler.setCounter(categorySoap.getProperty("Miktar").toString());
						}
						kullanilan_malzemeler.add(wsModelSiparisler);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				hata = true;
				return null;
			}

			// This is assigned only after a whole reply, so a failed call keeps the previous list.
			DepoTransfer.this.kullanilan_malzemeler = kullanilan_malzemeler;
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
				return;
			}

			// A new adapter is built over the whole list on each load. The list is not appended
			// to.
			StokSecimiAdapter adapter = new StokSecimiAdapter(DepoTransfer.this, kullanilan_malzemeler);
			lv1.setAdapter(adapter);
			lv1.setSelectionFromTop(0, 0);
			pd.dismiss();
			// Fewer rows than requested means the server has no more. loadingMore then stops the
			// scroll listener from asking again; a full page, as after new lines, lets it ask.
			if (son > kullanilan_malzemeler.size()) {
				loadingMore = true;
			} else {
				loadingMore = false;
			}
			// The row and scroll listeners are attached only when the reply has rows. After an
			// empty reply, any listeners from an earlier load stay in place.
			if (kullanilan_malzemeler.size() > 0) {
				lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						StokSecimiModel countryidmodel = (StokSecimiModel) lv1.getItemAtPosition(arg2);
						// refno is taken from the pressed row and stored in the field, and the
						// delete request then sends it together with the current fisno.
						refno = countryidmodel.getRefno();
						AlertDialog.Builder builder = new AlertDialog.Builder(DepoTransfer.this);
						builder.setMessage(getString(R.string.transfersilinecek))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.sil),new DialogInterface.OnClickListener()
								{
									public void onClick(final DialogInterface dialog, final int id) {
										// Any exception here, whether from the network or from
										// parsing, is only printed: no message is shown and no
										// reload happens.
										try {
											MarshalBase64 marshal = new MarshalBase64();
											MarshalDouble md = new MarshalDouble();
											// This local NAMESPACE is the SOAP namespace. The
											// endpoint has to reach the base address through
											// DepoTransfer.this.NAMESPACE because the local hides
											// the field.
											String NAMESPACE = "http://service.example/";
											String method = "DepoTransferSil";
											String url = NAMESPACE + method;
											String servisadi = DepoTransfer.this.NAMESPACE + "mservice.asmx";
											SoapObject request = new SoapObject("http://service.example/", method);
											request.addProperty("fisno", fisno);
											request.addProperty("refno", refno);
											request.addProperty("firmakodu", lisans);
											SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
											envelope.dotNet = true;
											MarshalDate md1 = new MarshalDate();
											// Both marshals are registered on the envelope before
											// the request is attached.
											md1.register(envelope);
											md.register(envelope);
											envelope.setOutputSoapObject(request);
											HttpTransportSE send = new HttpTransportSE(servisadi);
											send.call(url, envelope);
											send.debug = true;
											String result;
											SoapObject bodyIn = (SoapObject) envelope.bodyIn;
											// The first property of the reply is checked against
											// two fixed strings. The first one reloads the list
											// with the same fisno. The second also sets fisno to
											// 0, so the reload and the next DepoTransfer call go
											// without a slip number. Any other reply shows the
											// error message.
											result = bodyIn.getProperty(0).toString();
											if (result.equals("Stok Silindi")) {
												SnackBar.make(coordinatorLayout,getString(R.string.transfersilindi),Snackbar.LENGTH_LONG).show();
												new Sonucal().execute();
											} else if(result.equals("Depo Transferi İptal Edildi")) {
												SnackBar.make(coordinatorLayout,getString(R.string.depotransferiiptaledildi),Snackbar.LENGTH_LONG).show();
												fisno=0;
												new Sonucal().execute();
											}else{
                                                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                                            }
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})
								.setNegativeButton(getString(R.string.vazgec),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert2 = builder.create();
						alert2.show();
						return true;
					}
				});
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// A page load starts only after scrolling comes to rest, no dialog is
						// showing, the last row is visible and loadingMore is false. Example: with
						// 50 rows the last visible position 49 is at least 50 − 1, so son goes to
						// 100 and Sonucal asks for up to 100 rows. If 73 come back, loadingMore
						// becomes true.
						int threshold = 1;
						int count = lv1.getCount();
						if (scrollState == SCROLL_STATE_IDLE) {
							if (!pd.isShowing()) {
								if (lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
									// ilk moves forward along with son, but the request only
									// carries son.
									ilk = ilk + 50;
									son = son + 50;
									new Sonucal().execute();
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
						}
					}
				});
			}
		}
	}
	/**
	 * Reloads the slip's lines after a page load, a save or a delete. It runs the same request and
	 * parsing as Yenile, but keeps the user's place in the list instead of jumping to the top.
	 */
	class Sonucal extends AsyncTask<Void, Void, Void> {
		boolean hata = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pd == null)
				pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Parsing is the same as in Yenile. A non-numeric Sayi, Fisno or Refno throws, and the
			// catch keeps the list that was shown before.
			ArrayList<StokSecimiModel> kullanilan_malzemeler = new ArrayList<StokSecimiModel>();
			StokSecimiModel wsModelSatiskalemi = new StokSecimiModel();
			String method = "DepoTransferListesi";
			String url = "http://service.example/" + method;
			String servisadi = NAMESPACE + "mservice.asmx";
			SoapObject request = new SoapObject("http://service.example/", method);
			// son is the total number of rows to return, not a page size, so the reply covers
			// everything from the first row up to son.
			request.addProperty("son", son);
			request.addProperty("fisno", fisno);
			request.addProperty("firmakodu",lisans);
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.implicitTypes = true;
			soapEnvelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(servisadi);
			try {
				transport.call(url, soapEnvelope);
				SoapObject response;
				response = (SoapObject) soapEnvelope.getResponse();
				for (int i = 0; i < response.getPropertyCount(); i++) {
					Object property = response.getProperty(i);
					if (property instanceof SoapObject) {
						SoapObject categorySoap = (SoapObject) property;
						sayi = Integer.parseInt(categorySoap.getProperty("Sayi").toString());
						wsModelSatiskalemi = new StokSecimiModel();
						wsModelSatiskalemi.setFisno(Integer.parseInt(categorySoap.getProperty("Fisno").toString()));
						wsModelSatiskalemi.setRefno(Integer.parseInt(categorySoap.getProperty("Refno").toString()));
						wsModelSatiskalemi.setStokkod(categorySoap.getProperty("Stokkod").toString());
						if(categorySoap.getProperty("Stokadi").toString().equals("anyType{}")){
							wsModelSatiskalemi.setStokadi("");
						}else{
							wsModelSatiskalemi.setStokadi(categorySoap.getProperty("Stokadi").toString());
						}
						if(categorySoap.getProperty("Miktar").toString().equals("anyType{}")){
							wsModelSatiskalemi.setCounter("0");
						}else{
							wsModelSatiskalemi.setCounter(categorySoap.getProperty("Miktar").toString());
						}
						kullanilan_malzemeler.add(wsModelSatiskalemi);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				hata = true;
				return null;
			}

			// This is assigned only after a whole reply, so a failed call keeps the previous list.
			DepoTransfer.this.kullanilan_malzemeler = kullanilan_malzemeler;
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (hata) {
				pd.dismiss();
				SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
				return;
			}
			// The last visible position is saved before the adapter is replaced and then applied
			// as the new top row, so the view stays around the rows the user had reached.
			int currentPosition = lv1.getLastVisiblePosition();
			StokSecimiAdapter adapter = new StokSecimiAdapter(DepoTransfer.this, kullanilan_malzemeler);
			lv1.setAdapter(adapter);
			lv1.setSelectionFromTop(currentPosition, 0);
			pd.dismiss();
			// Fewer rows than requested means the list is complete, so no further page loads
			// start. A full page, as once the slip has grown past son lines, lets them start again.
			if (son > kullanilan_malzemeler.size()) {
				loadingMore = true;
			} else {
				loadingMore = false;
			}
			if (kullanilan_malzemeler.size() > 0) {
				lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						StokSecimiModel countryidmodel = (StokSecimiModel) lv1.getItemAtPosition(arg2);
						// Works the same as the long press set up by Yenile: the pressed row's
						// refno is stored in the field for the delete request.
						refno = countryidmodel.getRefno();
						AlertDialog.Builder builder = new AlertDialog.Builder(DepoTransfer.this);
						builder.setMessage(getString(R.string.transfersilinecek))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.sil),new DialogInterface.OnClickListener()
								{
									public void onClick(final DialogInterface dialog, final int id) {
										try {
											MarshalBase64 marshal = new MarshalBase64();
											MarshalDouble md = new MarshalDouble();
											String NAMESPACE = "http://service.example/";
											String method = "DepoTransferSil";
											String url = NAMESPACE + method;
											String servisadi = DepoTransfer.this.NAMESPACE + "mservice.asmx";
											SoapObject request = new SoapObject("http://service.example/", method);
											request.addProperty("fisno", fisno);
											request.addProperty("refno", refno);
											request.addProperty("firmakodu", lisans);
											SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
											envelope.dotNet = true;
											MarshalDate md1 = new MarshalDate();
											md1.register(envelope);
											md.register(envelope);
											envelope.setOutputSoapObject(request);
											HttpTransportSE send = new HttpTransportSE(servisadi);
											send.call(url, envelope);
											send.debug = true;
											String result;
											SoapObject bodyIn = (SoapObject) envelope.bodyIn;
											// The same two fixed replies are handled: one reloads
											// with fisno unchanged, the other sets fisno to 0
											// first.
											result = bodyIn.getProperty(0).toString();
											if (result.equals("Stok Silindi")) {
												SnackBar.make(coordinatorLayout,getString(R.string.transfersilindi),Snackbar.LENGTH_LONG).show();
												new Sonucal().execute();
											} else if(result.equals("Depo Transferi İptal Edildi")) {
												SnackBar.make(coordinatorLayout,getString(R.string.depotransferiiptaledildi),Snackbar.LENGTH_LONG).show();
												fisno=0;
												new Sonucal().execute();
											}else{
                                                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                                            }
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})
								.setNegativeButton(getString(R.string.vazgec),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert2 = builder.create();
						alert2.show();
						return true;
					}
				});
				lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Paging follows the same rules as in Yenile. Each page load adds 50 to
						// son and requests the whole list again.
						int threshold = 1;
						int count = lv1.getCount();
						if (scrollState == SCROLL_STATE_IDLE) {
							if (!pd.isShowing()) {
								if (lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
									ilk = ilk + 50;
									son = son + 50;
									new Sonucal().execute();
								}
							}
						}
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
						}
					}
				});
			}
		}
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is the shared one from stock counting, with the sayimsekli item hidden on this
        // screen.
        getMenuInflater().inflate(R.menu.stok_sayim_menu, menu);
        menu.findItem(R.id.sayimsekli).setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sayim_ekle:
                try{
                    // The barcode and the quantity are checked in that order, and the first empty
                    // one is flagged on the form tab. The quantity is only checked for being
                    // present and is sent as text.
                    String barkod = txtbarkod.getText().toString().trim();
                    String miktar = txtmiktar.getText().toString().trim();
                    if (TextUtils.isEmpty(barkod)) {
                        tabhost.setCurrentTabByTag("tag1");
                        txtbarkod.setError(getString(R.string.error_field_required));
                        txtbarkod.requestFocus();
                    } else if(TextUtils.isEmpty(miktar)){
                        tabhost.setCurrentTabByTag("tag1");
                        txtmiktar.setError(getString(R.string.error_field_required));
                        txtmiktar.requestFocus();
                    }else{
                        // txtstokkod only gets filled by a successful StokBakiye lookup, so this
                        // check stops a save for a barcode that has not been looked up. When it
                        // fails, the item fields are cleared.
                        if(txtstokkod.getText().toString().length()>0) {
                            new DepoTransferiYap().execute();
                        }else{
                            SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
                            Temizle();
                        }
                    }
                }catch (Exception e){
                    Log.d("HATA",e.toString());
                }
                return true;
            case R.id.sayim_temizle:
                try{
                    Temizle();
                }catch (Exception e){
                    Log.d("HATA",e.toString());
                }
                return true;
            // Opens the stock entry screen without waiting for a result. Any item not handled
            // above is consumed with no action.
            case R.id.stok_ekle:
                try{
                    Intent m = new Intent( this,StokEkle.class);
                    startActivity(m);
                }catch (Exception e){
                    Log.d("HATA",e.toString());
                }
                return true;
            default:
                return true;
        }
    }
	/**
	 * Runs the StokBakiye lookup in the background and then fills the item fields from the values
	 * that lookup leaves behind.
	 */
	private class DetayYazdirma extends
			AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {

            if (pd == null)
                pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}
		@Override
		protected String doInBackground(String... params) {
			// Yazdirma reads the barcode field and txtcdepo, and leaves its results in the shared
			// fields.
			return Yazdirma();

		}

		@Override
		protected void onPostExecute(final String result) {

			// The result argument is ignored, and the decision depends on the text of the bakiye
			// field. Example: after Temizle bakiye is "", so a lookup that sets nothing goes to
			// the else branch. A lookup that finds the item locks the barcode field until the next
			// clear.
			pd.dismiss();
			txtbakiye.setText(bakiye);
            txtstokkod.setText(stokkod);
			if(txtbarkod.getText().toString().length()>0 && txtbakiye.getText().toString().length()>0) {
				txtcinsi.setText(cinsi);
				txtbarkod.setEnabled(false);
			}else{
				txtbakiye.setText("0");
				txtcinsi.setText("");
				txtbarkod.setEnabled(true);
				txtbarkod.setText("");
				txtmiktar.setText("");
				SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Queries StokBakiye with the barcode, txtcdepo and the license code. Each child SoapObject
	 * overwrites the five shared fields, so the last one wins. Returns bakiye, or null when an
	 * IOException or XmlPullParserException is caught. Other exceptions are not caught here.
	 */
	public String Yazdirma() {
		String SOAP_ACTION = "http://service.example/" + "StokBakiye";
		String METHOD_NAME = "StokBakiye";
		String NAMESPACE = "http://service.example/";
		String servisadi = this.NAMESPACE + "mservice.asmx";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("stbarkod",txtbarkod.getText().toString());
        request.addProperty("depokod",txtcdepo.getText().toString());
        request.addProperty("firmakodu",lisans);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.implicitTypes = true;
		soapEnvelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(servisadi);
		try {
			transport.call(SOAP_ACTION, soapEnvelope);
			SoapObject response;
			response = (SoapObject) soapEnvelope.getResponse();
			for (int i = 0; i < response.getPropertyCount(); i++) {
				Object property = response.getProperty(i);
				if (property instanceof SoapObject) {
					SoapObject categorySoap = (SoapObject) property;
					// birim and kdv are only written here and only read by DepoTransferi, which is
					// why a save depends on an earlier lookup.
					stokkod = categorySoap.getProperty("Stokkod").toString();
					cinsi = categorySoap	.getProperty("Stokadi").toString();
					bakiye = categorySoap	.getProperty("Bakiye").toString();
					birim = categorySoap	.getProperty("Birim").toString();
					kdv = categorySoap	.getProperty("Kdv").toString();
				}

			}
			return bakiye;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
    /**
     * Saves one line in the background, then reloads the list and clears the item fields whatever
     * the result.
     */
    private class DepoTransferiYap extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            if (pd == null)
                pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(final Integer... params) {
            return DepoTransferi();
        }

        @Override
        protected void onPostExecute(final Integer result) {
            pd.dismiss();
            // DepoTransferi returns the slip number when the line was saved, and 0 otherwise. Both
            // branches reload the list and clear the item fields; only the message differs.
            if(result>0) {
            	SnackBar.make(coordinatorLayout, getString(R.string.depotransferiyapildi), Snackbar.LENGTH_LONG).show();
                new Sonucal().execute();
				Temizle();
            }else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbasarisiz), Snackbar.LENGTH_LONG).show();
                new Sonucal().execute();
				Temizle();
            }
        }
    }
    /**
     * Sends one transfer line. fisno is 0 for the first line, so the server's reply decides which
     * slip the line joins, and the positive number it returns is sent with every line after that.
     */
    public Integer DepoTransferi(){
		try {
			String SOAP_ACTION = "http://service.example/" + "DepoTransfer";
			String METHOD_NAME = "DepoTransfer";
			String NAMESPACE = "http://service.example/";
			String servisadi = this.NAMESPACE + "mservice.asmx";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("fisno", fisno);
			// birim and kdv come from the last StokBakiye lookup, not from the form. If no lookup
			// has set them, toString throws and the catch below records the transfer as failed.
			request.addProperty("birim", birim.toString());
			request.addProperty("kdv", kdv.toString());
			request.addProperty("stokkod", txtstokkod.getText().toString());
			request.addProperty("cdepo", txtcdepo.getText().toString());
			request.addProperty("gdepo", txtgdepo.getText().toString());
			request.addProperty("miktar", txtmiktar.getText().toString());
			request.addProperty("aciklama", txtaciklama.getText().toString());
			request.addProperty("firmakodu", lisans);
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(servisadi);
			transport.call(SOAP_ACTION, soapEnvelope);
			transport.debug = true;
			// The value from getResponse is discarded, and the reply is read again from bodyIn.
			soapEnvelope.getResponse();
			SoapObject bodyIn = (SoapObject) soapEnvelope.bodyIn;
			// Only a positive reply counts as success. Zero or a negative number sets fisno to 0,
			// so the next line starts a new slip. A failed call or a non-numeric reply (which
			// throws and is caught) returns 0 and keeps fisno, so the slip goes on.
			if (Integer.parseInt(bodyIn.getProperty(0).toString()) > 0) {
				fisno=Integer.parseInt(bodyIn.getProperty(0).toString());
				Log.d("FISNO",bodyIn.getProperty(0).toString());
			}else{
				fisno=0;
			}
		} catch (Exception e) {
			Log.d("HATADEPOTRANSFER",e.toString());
			return 0;
		}
        // Example: a reply of 1234 stores 1234 in fisno and returns it, so the next line is sent
        // with fisno 1234. A reply of 0 returns 0, which makes the caller show the failure
        // message.
        return fisno;
    }
	/**
	 * Clears the item fields and the lookup's stokkod, cinsi and bakiye, unlocks the barcode field
	 * and focuses it. It leaves the depot fields, txtaciklama, fisno, birim and kdv as they are.
	 */
	public void Temizle(){
		txtbarkod.setText("");
		txtstokkod.setText("");
		txtcinsi.setText("");
		txtbakiye.setText("");
		txtmiktar.setText("");
		txtbarkod.setEnabled(true);
		txtbarkod.requestFocus();
		stokkod="";
		cinsi="";
		bakiye="";
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 3 and 4 look only at data and not at resultCode. A depot that matches the other
		// field is rejected and its own field is emptied. The item is cleared in either case,
		// because a balance belongs to a single depot.
		if (requestCode == 3 && data != null) {
			String a = data.getStringExtra("DEPO_KODU");
			if(txtgdepo.getText().toString().equals(a)){
				txtcdepo.setText("");
				SnackBar.make(coordinatorLayout,getString(R.string.farklideposeciniz),Snackbar.LENGTH_LONG).show();
			}else{
				txtcdepo.setText(a);
			}
			Temizle();
			// Temizle has just moved focus to the barcode field, so focus is moved back to
			// txtgdepo, the next field to fill.
			txtgdepo.requestFocus();
		}
		if (requestCode == 4 && data != null) {
			String a = data.getStringExtra("DEPO_KODU");
			if(txtcdepo.getText().toString().equals(a)){
				txtgdepo.setText("");
				SnackBar.make(coordinatorLayout,getString(R.string.farklideposeciniz),Snackbar.LENGTH_LONG).show();
			}else{
				txtgdepo.setText(a);
				txtbarkod.requestFocus();
			}
			Temizle();
		}
		// The scanner is the only result that has to report SUCCESS. Its Barcode is read from the
		// "barcode" extra, and its displayValue is looked up straight away.
		if (requestCode == 0 && resultCode == CommonStatusCodes.SUCCESS) {
			if (data != null) {
				Barcode barcode = data.getParcelableExtra("barcode");
				txtbarkod.setText(barcode.displayValue);
				new DetayYazdirma().execute();
			}
		}
		// The stock search returns a stock code, which goes into the barcode field and is looked
		// up the same way as a scanned barcode.
		if (requestCode == 1 &&  data != null) {
			String a = data.getStringExtra("STOK_KODU");
			txtbarkod.setText(a);
			new DetayYazdirma().execute();
		}
	}
    @Override
    public void onBackPressed() {
        // Back opens the depot menu and closes this screen, instead of going back to whatever was
        // underneath.
        Intent m = new Intent( this,Depo_Menu.class);
        startActivity(m);
        finish();
    }

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
