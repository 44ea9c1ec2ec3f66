/*
 * Binds Google Drive file metadata to rows of the eklenenresimlerdetay layout, showing each file's
 * original name and creation date. getView reuses recycled rows, logs several metadata fields and
 * then fills the two text views. retrieveMetadata fetches a file's metadata asynchronously and
 * loads its web content link into an image view through Picasso.
 */
package com.velvavex;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.widget.DataBufferAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.squareup.picasso.Picasso;

public class ResultsAdapter  extends DataBufferAdapter<Metadata> {
    private DriveResourceClient resourceClient;
    private Context context;

    /**
     * context must be an Activity, because retrieveMetadata casts it to scope its listeners.
     */
    public ResultsAdapter(Context context, DriveResourceClient resourceClient) {
        super(context, R.layout.eklenenresimlerdetay);
        this.context = context;
        this.resourceClient = resourceClient;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated, without a parent, only when the list has none to recycle.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.eklenenresimlerdetay, null);
        }
        Metadata metadata = getItem(position);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.resimadi);
        TextView createdDateTextView = (TextView) convertView.findViewById(R.id.resimtarih);
        // If any of these calls throws, the remaining log lines are skipped, but the row is still
        // filled in below.
        try {
            Log.d("RESULTSADAPTER1",metadata.getWebContentLink());
            Log.d("RESULTSADAPTER2",metadata.getAlternateLink());
            Log.d("RESULTSADAPTER3",metadata.getFileExtension());
            Log.d("RESULTSADAPTER4",metadata.getDriveId().toString());
            Log.d("RESULTSADAPTER5",metadata.getOriginalFilename());
            Log.d("RESULTSADAPTER6",String.valueOf(metadata.getContentAvailability()));
        }catch (Exception e){
            Log.e("RESULTSADAPTER0",e.toString());
        }



        titleTextView.setText(metadata.getOriginalFilename());
        // Uses the date's default toString form rather than a locale-aware format.
        createdDateTextView.setText(metadata.getCreatedDate().toString());
        return convertView;
    }

    private void retrieveMetadata(DriveFile file, final ImageView image) {
        // Listeners registered with an Activity are removed when it stops, so a late reply does
        // not reach a dead view.
        resourceClient.getMetadata(file)
                .addOnSuccessListener((Activity) context,
                        new OnSuccessListener<Metadata>() {
                            @Override
                            public void onSuccess(Metadata metadata) {
                                // The launcher icon shows until the download finishes, and stays
                                // if the download fails.
                                Picasso.get().load(metadata.getWebContentLink()).placeholder(R.mipmap.ic_launcher).into(image);
                            }
                        })
                .addOnFailureListener((Activity) context, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("ERRORIMAGE",e.toString());
                    }
                });
    }
}
