/*
 * Edits a collection's title, description and cover image. setCollection must be called before the
 * view is created, because onCreateView reads the collection to fill the fields and to remember
 * the starting title and description. Done closes the screen without a request when the title is
 * empty or nothing changed. Otherwise it sends the edit and then, if a new cover was chosen,
 * uploads it, with a progress dialog shown meanwhile. A cover is chosen through two chained
 * activity results, an image pick (request 1) then a crop (request 3) that writes into a cache
 * file. The tab bar is hidden while the screen is shown and restored in onDestroyView.
 */
package com.peltevio.crossfit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.CircleDialogBuilder;
import com.peltevio.model.Collection;
import com.peltevio.model.ResponseCode;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class EditCollectionFragment extends Fragment {
    private View baseView;
    private ImageView back;
    private ImageView done;
    private EditText name;
    private EditText description;
    private TextView left;
    /**
     * Snapshots taken in onCreateView and compared on done to detect edits.
     */
    private String oldDescription;
    private String oldName;
    /**
     * Must be set before onCreateView. It is updated in place after a successful edit, and then
     * the adapter is notified.
     */
    private Collection collection;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private ImageView corver;
    private View changeCorver;
    /**
     * Optional; notified after the collection changes so its list redraws.
     */
    private BaseAdapter adapter;

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows how many of the 140 allowed characters remain, e.g. 25 typed gives 115. The
            // length filter on the description keeps this from going below 0.
            getLeft().setText(String.valueOf(140 - s.length()));
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.done:
                final String title = getName().getText().toString();
                final String description = getDescription().getText().toString();
                // An empty title closes the screen without saving, whatever else changed. So does
                // an unchanged title and description when no new cover was cropped.
                if (TextUtils.isEmpty(title) || (TextUtils.equals(oldName, title)
                        && TextUtils.equals(oldDescription, description) && corverFile == null)) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    final CircleDialogBuilder cdb = new CircleDialogBuilder(getActivity());
                    cdb.create().show();
                    XMLOperation.getInstance().editCollection(title, description,
                            collection.getId(), new XMLOperation.SuccessfulCallback() {
                                @Override
                                public void onSuccess(boolean b) {
                                    // The local collection is updated only after the edit
                                    // succeeds. The cover upload is chained after it, and only
                                    // when a cover was cropped.
                                    if (b) {
                                        collection.setTitle(title);
                                        collection.setDecription(description);
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                        if (corverFile != null) {
                                            XMLOperation.getInstance().changeCorver(collection.getId(),
                                                    corverFile, new XMLOperation.SuccessfulCallback() {
                                                        @Override
                                                        public void onSuccess(boolean b) {
                                                            // The dialog is dismissed for both outcomes, but the
                                                            // screen closes only when the upload succeeds; on
                                                            // failure it stays open for another try.
                                                            cdb.create().dismiss();
                                                            if (b) {
                                                                // The cover is pointed at the local cropped file, so
                                                                // the image loader shows it without downloading it.
                                                                collection.setImage("file://" + corverFile.toString());
                                                                imageLoader.displayImage(
                                                                        collection.getImage(), getCorver(), options);
                                                                getActivity().
                                                                getSupportFragmentManager().popBackStack();
                                                                if (adapter != null) {
                                                                    adapter.notifyDataSetChanged();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void responeCode(ResponseCode code) {
                                                            // Only non-null codes are passed to the default
                                                            // handling.
                                                            if (code != null) {
                                                                super.responeCode(code);
                                                            }
                                                        }
                                                    });
                                        } else {
                                            cdb.create().dismiss();
                                            getActivity().getSupportFragmentManager().popBackStack();
                                        }
                                    } else {
                                        // A failed edit closes the screen and leaves the
                                        // collection unchanged.
                                        cdb.create().dismiss();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                }
                            });
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        oldDescription = collection.getDecription();
        oldName = collection.getTitle();
        getBack().setOnClickListener(onClickListener);
        getDone().setOnClickListener(onClickListener);
        // The description is limited to 140 characters, matching the counter, and the title to 50.
        InputFilter[] filters = {new InputFilter.LengthFilter(140)};
        getDescription().setFilters(filters);
        getName().setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        getDescription().addTextChangedListener(mTextWatcher);
        MainActivity.main.setTabWidgetVisibility(View.GONE);
        getChangeCorver().setOnClickListener(changeCorverListener);
        if (collection.getDecription() != null) {
            getDescription().setText(collection.getDecription());
        }
        if (collection.getTitle() != null) {
            getName().setText(collection.getTitle());
        }
        // The same default collection drawable is passed for all three placeholder images.
        options = Util.createOption(R.drawable.collection_default,
                R.drawable.collection_default, R.drawable.collection_default);
        imageLoader.displayImage(collection.getImage(), getCorver(), options);
        return getBaseView();
    }

    private View getBaseView() {
        if (baseView == null) {
            baseView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.layout_editcollection, null);
        }
        return baseView;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    private View getChangeCorver() {
        if (changeCorver == null) {
            changeCorver = getBaseView().findViewById(R.id.changeCorver);
        }
        return changeCorver;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    private ImageView getCorver() {
        if (corver == null) {
            corver = (ImageView) getBaseView().findViewById(R.id.corver);
        }
        return corver;
    }

    private TextView getLeft() {
        if (left == null) {
            left = (TextView) getBaseView().findViewById(R.id.left);
        }
        return left;
    }

    @Override
    public void onDestroyView() {
        MainActivity.main.setTabWidgetVisibility(View.VISIBLE);
        Util.hideInput(getActivity());
        super.onDestroyView();
    }

    private ImageView getDone() {
        if (done == null) {
            done = (ImageView) getBaseView().findViewById(
                    R.id.done);
        }
        return done;
    }

    private ImageView getBack() {
        if (back == null) {
            back = (ImageView) getBaseView().findViewById(
                    R.id.back);
        }
        return back;
    }

    private EditText getName() {
        if (name == null) {
            name = (EditText) getBaseView().findViewById(R.id.name);
        }
        return name;
    }

    private EditText getDescription() {
        if (description == null) {
            description = (EditText) getBaseView()
                    .findViewById(R.id.description);
        }
        return description;
    }

    /**
     * Opens a content picker for images; the chosen image returns as request 1.
     */
    private View.OnClickListener changeCorverListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
            mIntent.setDataAndType(
                    android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(mIntent, 1);
        }
    };
    /**
     * Crop target created for each pick. It becomes corverFile only after the crop succeeds, so a
     * cancelled crop keeps the previous cover choice.
     */
    File file = null;
    /**
     * Null means no new cover was chosen, and done then treats the cover as unchanged.
     */
    private File corverFile;

    // Request 1: image picked, then cropped; request 3: crop finished.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for both requests.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A timestamp name gives each pick its own file in the cache directory.
            file = new File(Dir.getCacheDir(), System.currentTimeMillis() + ".jpg");
            startPhotoZoom(data.getData(), file);
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            corverFile = file;
            // The preview is decoded from the file the crop wrote.
            getCorver().setImageBitmap(BitmapFactory.decodeFile(file.toString()));
        }
    }

    /**
     * Asks the crop activity for a square 1:1 crop scaled to 240 by 240. When a file is given, the
     * crop is also asked to write a JPEG there. The result returns as request 3.
     */
    public void startPhotoZoom(Uri uri, File file) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("scale", true);
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", true);
        if (file != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.name());
        }
        startActivityForResult(intent, 3);
    }
}
