/*
 * Lets the signed-in user view and edit their profile: onCreateView starts a spinner, wires the
 * listeners and asks XMLOperation for the current user by name, and its callback fills the form
 * and advances the ViewSwitcher. Save sends every field plus the gender index to updateInfo. On
 * success it updates an attached UserDetailFragment, stores the new user name and pops the back
 * stack. All views are found lazily in one cached inflated layout, so any getter works before
 * onCreateView returns. The gender field is shared by the load callback, the sex dialog and save.
 */
package com.peltevio.crossfit.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.config.Config;
import com.peltevio.model.User;
import com.peltevio.model.UserInfo;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;

import java.util.List;

public class EditProfileFragment extends Fragment {

    private ViewSwitcher mViewSwitcher;
    private ImageView back;
    private View baseView;
    private ImageView spinner;
    private EditText name;
    private EditText userName;
    private EditText webSite;
    private EditText about;
    private EditText email;
    private EditText phone;
    private TextView changePassword;
    private Button save;
    private AlertDialog.Builder builder;
    /**
     * Index into sexItem (0, 1 or 2); set by the load callback and by the sex dialog, and sent to
     * the server as a string on save.
     */
    private int gender;
    private TextView sex;
    /**
     * Optional screen to refresh after a save; while it is null, a successful save only pops the
     * back stack.
     */
    private UserDetailFragment mUserDetailFragment;
    /**
     * Built when the fragment is constructed, so AppContext must already hold a current activity
     * by then; the array order is the gender code, e.g. code 1 shows R.string.male.
     */
    private String[] sexItem = {AppContext.getCurActivity().getString(R.string.sexno),
            AppContext.getCurActivity().getString(R.string.male),
            AppContext.getCurActivity().getString(R.string.female)};

    private View.OnClickListener saveOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Captured as finals so the async callback refreshes the detail screen with exactly
            // the values that were sent, even if the fields are edited meanwhile.
            final String name = getName().getText().toString();
            final String userName = getUserName().getText().toString();
            final String webSite = getWebSite().getText().toString();
            final String des = getAbout().getText().toString();
            String email = getEmail().getText().toString();
            String phone = getPhone().getText().toString();
            getSave().setBackgroundResource(R.drawable.button_large_green_disabled);
            getSave().setText(R.string.saving);
             // Gender goes out as text, e.g. 2 becomes "2"; the reply arrives through callBack
             // with the success flag.
             XMLOperation.getInstance().updateInfo(name, userName,webSite, des, email, phone, gender+"",null,
                    new XMLOperation.updateInfoCallback() {

                        @Override
                        public void callBack(boolean isSave) {
                            // The button label and background are restored whether the save worked
                            // or not.
                            getSave().setText(R.string.save);
                            getSave().setBackgroundResource(R.drawable.button_large_green_bg);
                            if (isSave) {
                                if (mUserDetailFragment != null) {
                                    // An empty value hides the matching row on the detail screen
                                    // instead of showing it blank; website, signature and name
                                    // follow the same rule.
                                    if (TextUtils.isEmpty(webSite)) {
                                        mUserDetailFragment.getWebSites().setVisibility(View.GONE);
                                    }else{
                                        mUserDetailFragment.getWebSites().setText(webSite);
                                        mUserDetailFragment.getWebSites().setVisibility(View.VISIBLE);
                                    }
                                    if (TextUtils.isEmpty(des)) {
                                        mUserDetailFragment.getSignature().setVisibility(View.GONE);
                                    }else{
                                        mUserDetailFragment.getSignature().setText(des);
                                        mUserDetailFragment.getSignature().setVisibility(View.VISIBLE);
                                    }
                                    if (TextUtils.isEmpty(name)) {
                                        mUserDetailFragment.getName().setVisibility(View.GONE);
                                    }else{
                                        mUserDetailFragment.getName().setText(name);
                                        mUserDetailFragment.getName().setVisibility(View.VISIBLE);
                                    }
                                    // The title is set even when empty, unlike the rows above.
                                    mUserDetailFragment.getTitle().setText(userName);
                                    // The cached user's name is changed and persisted, so the next
                                    // load of this screen searches by the new name; this runs only
                                    // when a detail fragment is attached.
                                    User user=XMLOperation.getInstance().getUser();
                                    user.setUserName(userName);
                                    Config.getInstance().saveUserInfo(user);
                                }
                                // The reply can arrive after the fragment is detached, when
                                // getActivity() would be null, so the pop only happens while the
                                // fragment is added.
                                if(isAdded())
                                    getActivity().getSupportFragmentManager().popBackStack();
                            } else if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.editfailed, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
        }
    };
    private DialogInterface.OnClickListener dialogItemClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped row, and it matches the sexItem order, so it can be stored
            // directly as the gender code.
            gender = which;
            getSex().setText(sexItem[which]);
        }
    };

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().getSupportFragmentManager().popBackStack();

        }
    };
    private View.OnClickListener sexOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The builder is made once in onCreateView; each tap creates and shows a fresh dialog
            // from it.
            builder.create().show();

        }
    };
    private View.OnClickListener changePasswordLitener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ChangePasswordFragment cpf=new ChangePasswordFragment();
            FragmentManager fm=getActivity().getSupportFragmentManager();
            fm.beginTransaction().add(R.id.container, cpf,"changePassword").addToBackStack(null).commit();

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The spinner keeps animating until the profile arrives and the switcher moves on.
        startSpinner();
        // The builder needs the activity, so it is made here rather than at field initialisation.
        builder = new AlertDialog.Builder(getActivity());
        builder.setItems(sexItem, dialogItemClick);

        getSave().setOnClickListener(saveOnClickListener);
        getBack().setOnClickListener(backOnClickListener);
        getSex().setOnClickListener(sexOnClickListener);
        getChangePassword().setOnClickListener(changePasswordLitener);

        // Looks up the stored user by their saved name; the callback fills the form from the first
        // match.
        XMLOperation.getInstance().searchBuserByName(XMLOperation.getInstance().getUser().getUserName(),new XMLOperation.getAttentionCallBack() {
            
            @Override
            public void getAttention(List<UserInfo> users) {
                // With a null result the switcher is not advanced and the fields stay empty.
                if (users!=null) {
                    getmViewSwitcher().showNext();
                    UserInfo user=users.get(0);
                    getUserName().setText(user.getUserName());
                    getName().setText(user.getName());
                    getWebSite().setText(user.getWebsites());
                    getAbout().setText(user.getDesc());
                    getEmail().setText(user.getEmail());
                    getPhone().setText(user.getMobilePhone());
                    // The sex string from the server is parsed and used as the array index, e.g.
                    // "2" gives sexItem[2], the female label.
                    gender = Integer.parseInt(user.getSex());
                    getSex().setText(sexItem[gender]);
                   
                }

            }
        });

        // The same cached view is returned on every call, since getBaseView inflates only once.
        return getBaseView();
    }

    /**
     * Must be set before a save completes for the detail screen to be refreshed.
     */
    public void setDetailFragment(UserDetailFragment detailFragment) {
        mUserDetailFragment = detailFragment;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    /**
     * Same lazy pattern as the other getters: look the view up once in the cached layout, then
     * reuse it.
     */
    public ViewSwitcher getmViewSwitcher() {
        if (mViewSwitcher == null) {
            mViewSwitcher = (ViewSwitcher) getBaseView().findViewById(R.id.switcher);
        }
        return mViewSwitcher;
    }

    public void setmViewSwitcher(ViewSwitcher mViewSwitcher) {
        this.mViewSwitcher = mViewSwitcher;
    }

    private ImageView getBack() {
        if (back == null) {
            back = (ImageView) getBaseView().findViewById(R.id.back);
        }
        return back;
    }

    private View getBaseView() {
        if (baseView == null) {
            // Inflated with a null parent, so the root's layout parameters from the XML are not
            // applied here; the fragment manager attaches it later.
            baseView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_editprofile, null);
        }
        return baseView;
    }

    public EditText getName() {
        if (name == null) {
            name = (EditText) getBaseView().findViewById(R.id.input_name);
        }
        return name;
    }

    public EditText getUserName() {
        if (userName == null) {
            userName = (EditText) getBaseView().findViewById(R.id.input_userName);
        }
        return userName;

    }

    public EditText getWebSite() {
        if (webSite == null) {
            webSite = (EditText) getBaseView().findViewById(R.id.input_webSites);
        }
        return webSite;

    }

    public EditText getAbout() {
        if (about == null) {
            about = (EditText) getBaseView().findViewById(R.id.input_about);
        }
        return about;

    }

    public EditText getEmail() {
        if (email == null) {
            email = (EditText) getBaseView().findViewById(R.id.input_email);
        }
        return email;

    }

    public EditText getPhone() {
        if (phone == null) {
            phone = (EditText) getBaseView().findViewById(R.id.input_phone);
        }
        return phone;

    }

    public TextView getChangePassword() {
        if (changePassword == null) {
            changePassword = (TextView) getBaseView().findViewById(R.id.editPassword);
        }
        return changePassword;

    }
    public TextView getSex() {
        if (sex == null) {
            sex = (TextView) getBaseView().findViewById(R.id.input_sex);
        }
        return sex;

    }

    private Button getSave() {
        if (save == null) {
            save = (Button) getBaseView().findViewById(R.id.save);
        }
        return save;
    }

    private void startSpinner() {

        if (spinner == null)
            spinner = (ImageView) getBaseView().findViewById(R.id.feedstatespinner);

        // The spinner's drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable ad = (AnimationDrawable) spinner.getDrawable();
        ad.start();

    }

}
