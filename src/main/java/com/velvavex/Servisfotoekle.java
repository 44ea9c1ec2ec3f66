/*
 * Lets the user take or pick one photo for a record and upload it. The record is identified by the
 * "fisno" and "kodu" intent extras. When the "gdrive" preference is "E", the activity signs in to
 * Google, writes the bitmap to the Drive root folder, and then reports the new file name to the
 * SOAP method GoogleDriveFolder. Otherwise it Base64-encodes a JPEG and sends it through the SOAP
 * method FotografEkle on a background task. bm1 holds the pending image, and eklenenresim is 1
 * only while an image is ready. fileName is written during the Drive save and read by the later
 * SOAP report, so that order must hold.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Servisfotoekle extends AnaMenu implements View.OnClickListener {
	ImageView resim1, resim2, resim3, resim4 ;
	Bitmap bm1, bm2, bm3, bm4;

	private Context context;

	private DriveClient mDriveClient;

	private DriveResourceClient mDriveResourceClient;

	private DriveFolder esnFolder;

	private static final String TAG = "drive-quickstart";

	private static final int REQUEST_CODE_SIGN_IN = 0;
	private static final int REQUEST_CODE_CAPTURE_IMAGE = 1;

	Button bfotoyukle, btnfotocek, btnfotoekle;
	
	String userName;
	/**
	 * eklenenresim is set to 1 after a photo is decoded into bm1, and set back to 0 after an
	 * upload, a failure or a server mismatch; the upload button checks it.
	 */
	int novy=0, blobrefno=0, docno=0, eklenenresim=0;
	private static final int CAMERA_REQUEST = 1888;
	private static final int SELECT_PICTURE=2;
	private ProgressDialog pd;
	CoordinatorLayout coordinatorLayout;
	/**
	 * afis and kodu come from the launching intent and are sent with every upload; fileName is
	 * assigned in createFileIntentSender and read afterwards by GoogleDriveYukle.
	 */
	String kodu, afis, fileName, strBase64, url, NAMESPACE, lisans, gdrive, driver, password;
	private static final int REQUEST_CODE_CREATOR = 2;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	String mCurrentPhotoPath;
	File photoFile;
	/**
	 * Written by fotoyukle on the worker thread and read in FotoYukleniyor.onPostExecute; only an
	 * exception sets it to true.
	 */
	private boolean fotoHata;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fotoliste);
		context=this;
		
		// Must run before the listeners below are attached, because it is what assigns btnfotocek
		// and btnfotoekle.
		Kontroller();

	Bundle extras = new Bundle();
		extras = getIntent().getExtras();
	afis = extras.getString("fisno");
	kodu = extras.getString("kodu");
		
	preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	NAMESPACE = preferences.getString("NAMESPACE", "");
	lisans = preferences.getString("lisans", "");
	gdrive = preferences.getString("gdrive", "");

	 setTitle(getString(R.string.fotografekle));

		// Drive clients are created only in this mode; onClick calls saveFileToDrive only under
		// the same "E" check.
		if (gdrive.equals("E")){
			signIn();
		}

		btnfotocek.setOnClickListener(new View.OnClickListener() {  
			
			@Override  
			public void onClick(View v) {  //Open camera
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File photoFile = null;
				try {
					// Besides creating the file, createImageFile stores its path in
					// mCurrentPhotoPath; the capture result is later decoded from that path.
					photoFile = createImageFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The camera app writes the full image into this file through a content URI from
				// the app's FileProvider authority, so the result intent carries no image data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(Servisfotoekle.this,
						"com.velvavex.fileprovider",
						photoFile));
				startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			}  
		});  
		
		btnfotoekle.setOnClickListener(new View.OnClickListener() {  
      
 @Override  
			public void onClick(View v) {   //Open file explorer
			try {
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// SELECT_PICTURE and REQUEST_CODE_CREATOR are both 2, so the picked image is
				// handled in the REQUEST_CODE_CREATOR branch of onActivityResult.
				startActivityForResult(intent, SELECT_PICTURE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			}  
		});

	}

	/**
	 * Names the file with a seconds timestamp; createTempFile also adds a unique part, so two
	 * shots in the same second get different files in the app's external Pictures directory.
	 */
	private File createImageFile() throws IOException {
// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

// Remember the path for decoding the captured photo
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
}

	/**
	 * Reuses the last signed-in account if it already holds both Drive scopes; otherwise it starts
	 * the sign-in screen, whose result returns with REQUEST_CODE_SIGN_IN.
	 */
	protected void signIn() {
		Set<Scope> requiredScopes = new HashSet<>(2);
		requiredScopes.add(Drive.SCOPE_FILE);
		requiredScopes.add(Drive.SCOPE_APPFOLDER);
		GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
		if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
			initializeDriveClient(signInAccount);
		} else {
			GoogleSignInOptions signInOptions =
					new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestScopes(Drive.SCOPE_FILE).requestScopes(Drive.SCOPE_APPFOLDER)
							.build();
			GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
			startActivityForResult(googleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
		}
	}

	/**
	 * Requests the root folder and empty contents in parallel, and whenAll waits for both before
	 * the continuation reads their results. On success the preview and flag are reset and the
	 * server is told the file name; on failure bm1 is discarded and an error is shown.
	 */
	private void saveFileToDrive() {
		Log.i(TAG, "Creating new contents.");
		final Task<DriveFolder> rootFolderTask = mDriveResourceClient.getRootFolder();
		final Task<DriveContents> createContentsTask = mDriveResourceClient.createContents();
		try {
			Tasks.whenAll(rootFolderTask, createContentsTask)
					.continueWithTask(task -> {
						Log.d(TAG, "YÜKLEMEYE BAŞLANDI");
						DriveFolder parent = rootFolderTask.getResult();

						DriveContents contents = createContentsTask.getResult();

						return createFileIntentSender(contents, parent, bm1);
					})
					.addOnSuccessListener(this,
							driveFile -> {
								Drawable resimekle  =   ContextCompat.getDrawable(this.context, R.drawable.resimekle);
								resim1.setImageDrawable(resimekle);
								eklenenresim=0;
								(new GoogleDriveYukleniyor()).execute();
								Log.d(TAG,driveFile.getDriveId().encodeToString());
							})
					.addOnFailureListener(this, e -> {
						SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
						bm1=null;
						Drawable resimekle  =   ContextCompat.getDrawable(this.context, R.drawable.resimekle);
						resim1.setImageDrawable(resimekle);
						eklenenresim=0;
						Log.d(TAG, e.toString());

					});
		}
		catch(Exception e)
		{
			Log.d("CONTENTEX", e.toString());
		}

	}

	/**
	 * The bm1 parameter shadows the field. The file title is the current milliseconds plus
	 * ".jpeg", and afis is stored both as the public custom property "afis" and as the
	 * description, so the file can be matched to its record.
	 */
	private Task<DriveFile> createFileIntentSender(DriveContents driveContents, DriveFolder parent, Bitmap bm1) {
		fileName = System.currentTimeMillis()+".jpeg";
		Log.i(TAG, "New contents created.");
		// Get an output stream for the contents.
		OutputStream outputStream = driveContents.getOutputStream();
		// Write the bitmap data from it.
		ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
		bm1.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
		try {
			outputStream.write(bitmapStream.toByteArray());
		} catch (IOException e) {
			Log.w(TAG, "Unable to write file contents.", e);
		}
		CustomPropertyKey key = new CustomPropertyKey("afis",
				CustomPropertyKey.PUBLIC);
		MetadataChangeSet changeSet =
				new MetadataChangeSet.Builder()
						.setMimeType("image/jpeg")
						.setTitle(fileName)
						.setCustomProperty(key, afis)
						.setDescription(afis.toString())
						.build();

		return mDriveResourceClient.createFile(parent, changeSet, driveContents);
	}

	/**
	 * Both clients are built from the same account; an exception is only logged and leaves the
	 * previous clients in place.
	 */
	private void initializeDriveClient(GoogleSignInAccount signInAccount) {
		try {
			mDriveClient = Drive.getDriveClient(context, signInAccount);
			mDriveResourceClient = Drive.getDriveResourceClient(context, signInAccount);
		}
		catch (Exception e)
		{
			Log.d("EXCEPTION", e.toString());
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_SIGN_IN:
				Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
				handleSignInResult(getAccountTask);
				// A failed sign-in closes the activity, since Drive mode has no client to upload
				// with.
				if (getAccountTask.isSuccessful()) {
					initializeDriveClient(getAccountTask.getResult());
				} else {
					Log.e(TAG, "Sign-in failed.");
					finish();
				}
				break;
			case REQUEST_CODE_CAPTURE_IMAGE:
				Log.i(TAG, "capture image request code");

				// Called after a photo has been taken.
				if (resultCode == RESULT_OK) {
					// Decodes a downsampled copy sized near 2000x1400; a cancelled capture leaves
					// bm1 and eklenenresim as they were.
					bm1= decodeSampledBitmapFromFile(mCurrentPhotoPath, 2000, 1400);
					resim1.setImageBitmap(bm1);
					eklenenresim = 1;
					Log.i(TAG, "Image captured successfully.");

				}
				break;
			// Gallery picks arrive here because SELECT_PICTURE has the same value, 2.
			case REQUEST_CODE_CREATOR:
				Log.i(TAG, "creator request code");

				if (resultCode == RESULT_OK) {

					Uri selectedImageUri = data.getData();

					// Resolves the picked content URI to a file path through the DATA column,
					// since decodeSampledBitmapFromFile reads by path.
					String[] projection = {MediaStore.MediaColumns.DATA};
					Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null,
							null);
					cursor.moveToFirst();

					String selectedImagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
					cursor.close();

					bm1 = decodeSampledBitmapFromFile(selectedImagePath, 2000, 1400);
					resim1.setImageBitmap(bm1);
					eklenenresim = 1;
				}
				break;
		}
	}

	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			Log.d("GOOGLESIGNIN", account.getDisplayName());
		} catch (ApiException e) {
			Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * The menu offers the same camera and gallery actions as the buttons, plus a list of images
	 * already added.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		//Menü dosyasını menüye bağlama
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.fotografekle_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
 int ItemId = item.getItemId();
		switch(ItemId)
		{
			// Repeats the camera button logic, so the result reaches the same
			// REQUEST_CODE_CAPTURE_IMAGE branch.
			case R.id.kameradan:
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File photoFile = null;
				try {
					photoFile = createImageFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
						"com.velvavex.fileprovider",
						photoFile));
				startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
			}
			catch (Exception e)
			{
				try {
					e.printStackTrace();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
				break;
			case R.id.galeriden:
				try {
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, SELECT_PICTURE);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;

   case R.id.eklenenresimler:
				try {
					Intent intent = new Intent(this, EklenenResimler.class);
					// Passes the record number so EklenenResimler can show the images for this
					// record.
					intent.putExtra("afis", afis);
					this.startActivity(intent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
		}

		return true;
	}

	/**
	 * Runs on GoogleDriveYukleniyor's worker thread. It returns "I" when the server's first
	 * property is "I", "H" for any other reply, and "" when an exception is thrown; onPostExecute
	 * treats only "I" as success.
	 */
	private String GoogleDriveYukle() {
        String sonuc="I";
        try {

            final String METHOD_NAME = "GoogleDriveFolder";

			final String SOAP_ACTION = "http://service.crmprogrami.com/" + METHOD_NAME;
            String url = NAMESPACE+"mservice.asmx";

            SoapObject request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
            // Sunucuya Gönderilecek Parametreler

            request.addProperty("afis", afis);
            request.addProperty("kodu", kodu);
            request.addProperty("fileName", fileName);
            request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 emit parameters in the namespaced form that ASP.NET
            // .asmx services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug=true;
            SoapObject sb = (SoapObject) envelope.bodyIn;
            if (!sb.getProperty(0).toString().equals("I")) {
                sonuc = "H";
                Log.d("FOTO_YUK_HATA",sb.getProperty(0).toString());
                eklenenresim = 0;
            }
        } catch (Exception e) {
            sonuc = "";
            e.printStackTrace();
        }

        return sonuc;
    }

	/**
	 * Encodes bm1 as JPEG at quality 100, then Base64 with DEFAULT flags, which include line
	 * breaks. The server is expected to echo the same Base64 string back; a different reply is
	 * logged and clears eklenenresim.
	 */
	private void fotoyukle() {

		try {
			fotoHata = false;

			MarshalBase64 marshal = new MarshalBase64();


			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bm1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] imagem= stream.toByteArray();
			strBase64 = Base64.encodeToString(imagem, Base64.DEFAULT);


			final String METHOD_NAME = "FotografEkle";

			final String SOAP_ACTION = "http://service.crmprogrami.com/" + METHOD_NAME;
			String url = NAMESPACE+"mservice.asmx";

			SoapObject request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
			// Sunucuya Gönderilecek Parametreler

			request.addProperty("afis", afis);
			request.addProperty("kodu", kodu);
			request.addProperty("resim", strBase64.toString());
			request.addProperty("firmakodu", lisans);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			// Registers the Base64 marshaller on this envelope before the request is attached.
			marshal.register(envelope);
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
			androidHttpTransport.call(SOAP_ACTION, envelope);
			androidHttpTransport.debug=true;
			SoapObject sb = (SoapObject) envelope.bodyIn;
			if (!sb.getProperty(0).toString().equals(strBase64)) {
				Log.d("FOTO_YUK_HATA",sb.getProperty(0).toString());
				eklenenresim = 0;
			}
		} catch (Exception e) {
			fotoHata = true;
			e.printStackTrace();
		}


	}
	/**
	 * Caches the views used by the rest of the activity and starts with no image pending.
	 */
	private void Kontroller() {
		bfotoyukle = (Button) findViewById(R.id.bfotoyukle);
		bfotoyukle.setOnClickListener(this);
		resim1=( ImageView) findViewById(R.id.imageView_resim1);
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
		btnfotocek = (Button) findViewById(R.id.bfotocek);
		btnfotoekle = (Button) findViewById(R.id.bfotoklasorac);
		eklenenresim = 0;
		
	}

	

	@Override
	public void onClick(View v) {
			switch (v.getId()) {

					case R.id.bfotoyukle:
							// Uploads only when a decoded image is pending; the "gdrive"
							// preference chooses between the Drive path and the direct SOAP
							// upload.
							if( eklenenresim == 1) {
								if (gdrive.equals("E")){
										saveFileToDrive();
								}
								else {
									new FotoYukleniyor().execute();
								}
							}
							else
							{
									SnackBar.make(coordinatorLayout, getString(R.string.yuklenecekfotografbulunamadi),Snackbar.LENGTH_LONG).show();
									eklenenresim = 0;
							}
							break;

			}
	}
	/**
	 * Shows a non-cancelable dialog while GoogleDriveYukle runs; pd is shared with FotoYukleniyor
	 * and onDestroy.
	 */
	private class GoogleDriveYukleniyor extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}


		@Override
		protected String doInBackground(String... arg0) {

			return GoogleDriveYukle();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Result handling sits inside the pd check, so no message is shown if pd is null.
			if (pd != null) {
				pd.dismiss();

				// Shows the success message only for "I"; "H" and "" show an error message.
				if (result.equals("I")){
					SnackBar.make(coordinatorLayout,getString(R.string.fotografeklendi),Snackbar.LENGTH_LONG).show();
				} else {
					SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
				}

			}
		}
	}

	/**
	 * Runs fotoyukle in the background. On success it resets the preview and eklenenresim, so the
	 * same photo is not uploaded twice; on error it leaves the image in place so the user can
	 * retry.
	 */
	private class FotoYukleniyor extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}


		@Override
		protected Void doInBackground(Void... arg0) {
			try
			{
				fotoyukle();
			}
			catch(Exception e)
			{

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
				if (fotoHata) {
					SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
					return;
				}
				SnackBar.make(coordinatorLayout,getString(R.string.fotografeklendi),Snackbar.LENGTH_LONG).show();
				Drawable resimekle  =   ContextCompat.getDrawable(context, R.drawable.resimekle);
				resim1.setImageDrawable(resimekle);
				eklenenresim=0;

			}
		}
	}
	
	/**
	 * The first decode reads only the dimensions; the second decodes with inSampleSize set.
	 * Example: for a 4000x3000 image with a 2000x1400 target, heightRatio = round(3000/1400) = 2,
	 * and width/2 = 2000 is not above 2000, so the sample size is 2. For a 6000x2000 image,
	 * heightRatio = 1, and since 6000 is above 2000, widthRatio = 3 is used.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		int heightRatio = 1,widthRatio=1;
		final int height = options.outHeight;
		final int width = options.outWidth;

		// RGB_565 uses two bytes per pixel instead of four, halving memory for the decoded photo.
		options.inPreferredConfig  = Bitmap.Config.RGB_565;
		if (height > reqHeight) {
			heightRatio = Math.round((float) height / (float) reqHeight);
		}
		final int halfWidth = width / heightRatio;
		if (halfWidth > reqWidth) {
			widthRatio = Math.round((float) width / (float) reqWidth);
		}
		options.inSampleSize = halfWidth > reqWidth ? widthRatio : heightRatio;

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog still showing when the activity is destroyed, so its window is not
		// left attached.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
