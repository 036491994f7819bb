/*
 * Runs the change-password screen: three password fields, a save button and a back arrow, all
 * looked up lazily from one cached layout. A single text watcher on all three fields keeps the
 * icons and the save button in step while the user types. A focus listener warns when a
 * new-password field is left too short or unmatched. Save checks match and length again, then
 * hands the current and new passwords to XMLOperation, and pops the fragment off the back stack
 * once the callback reports success.
 */
package com.peltevio.crossfit.fragment;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.peltevio.crossfit.util.Util;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;

public class ChangePasswordFragment extends Fragment{

	private View baseView;
	private EditText currentPassword;
	private ImageView back;
	private EditText newPassword;
	private EditText newPasswordAgain;
	private Button save;
	
	 
	
	
	/**
	 * Accepts more than five characters, so six is the minimum, the same limit the save handler
	 * enforces. When remind is set and the text is too short, the left icon is swapped for the
	 * error glyph. The field must already have a left drawable, because the new icon copies its
	 * bounds.
	 */
	private boolean checkUserPassWord(EditText et,boolean remind){
		String str=et.getText().toString();

		boolean rightPassword = false;
		
		if(!(str.length()>5)){
			rightPassword = false;
		}else{
			rightPassword = true;
		}
		if(remind && !rightPassword){
			Drawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),R.drawable.accounts_glyph_password_error));
			drawable.setBounds(et.getCompoundDrawables()[0].getBounds());
			et.setCompoundDrawables(drawable, null,null,null);
		}
		
		return rightPassword;
	}
	
	/**
	 * Shared by both new-password fields. It checks only when focus leaves a field, so typing is
	 * not interrupted: leaving the first field checks length, and leaving the second checks that
	 * it equals the first.
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			if(v==getNewPassword()){
				if(!hasFocus){
					if(!checkUserPassWord(getNewPassword(),true)){
						Toast.makeText(getActivity(), R.string.password_must_be_six_characters, Toast.LENGTH_SHORT).show();
					}
				}
			}else if(v==getNewPasswordAgain()){
				if(!hasFocus){
					if(!getNewPassword().getText().toString().equals(getNewPasswordAgain().getText().toString())){
						Toast.makeText(getActivity(), getString(R.string.passwords_do_not_match), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	
	
	TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			
			// Runs after an edit to any of the three fields, so it reads all of them. Example: new
			// "abc123" and repeat "abc123" both get the default icon, and save is enabled only if
			// the current password is non-empty. With repeat "abc12", only the repeat field gets
			// the error icon, and the save button is left as it was.
			if(getNewPassword().getText().length()>0 && getNewPassword().getText().toString().equals(getNewPasswordAgain().getText().toString())){
				
				Drawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),R.drawable.accounts_glyph_password_default));
				drawable.setBounds(getNewPassword().getCompoundDrawables()[0].getBounds());
				getNewPassword().setCompoundDrawables(drawable, null,null,null);
				// One drawable instance is set on both fields, sized from the first field's
				// existing icon.
				getNewPasswordAgain().setCompoundDrawables(drawable, null,null,null);
				
				if(getCurrentPassword().getText().length()>0){
					getSave().setClickable(true);
					getSave().setBackgroundResource(R.drawable.button_large_green_bg);
				}else {	
					getSave().setClickable(false);
					getSave().setBackgroundResource(R.drawable.button_large_green_disabled);
				}
			}else if(getNewPasswordAgain().getText().length()!=0){
				Drawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),R.drawable.accounts_glyph_password_error));
				drawable.setBounds(getNewPasswordAgain().getCompoundDrawables()[0].getBounds());
				getNewPasswordAgain().setCompoundDrawables(drawable, null,null,null);
			}		
		}
	};
	
			private View.OnClickListener saveOnClickListenere = new View.OnClickListener() {
				
						
				@Override
				public void onClick(View v) {

					
					final String password = getNewPassword().getText().toString();
					String passwordAgain = getNewPasswordAgain().getText().toString();
					final String curPassword = getCurrentPassword().getText().toString();
					// A mismatch is reported before the length rule. Two empty fields match, so
					// they fall through to the length message.
					if(!password.equals(passwordAgain)){
						Toast.makeText(getActivity(), getString(R.string.passwords_do_not_match), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(password)||password.length()<6){
						Toast.makeText(getActivity(), R.string.password_must_be_six_characters, Toast.LENGTH_SHORT).show();
					}else {
						
						getSave().setBackgroundResource(R.drawable.button_large_green_disabled);
						XMLOperation xmlOperation = XMLOperation.getInstance();
						xmlOperation.changePassword(curPassword, password, new XMLOperation.updateInfoCallback() {
							
							@Override
							public void callBack(boolean result) {
								
								// The result may arrive after the fragment is detached; isAdded
								// guards the getActivity calls below.
								if(isAdded()){
									if(result){
										getActivity().getSupportFragmentManager().popBackStack();
										
									}else {
										Toast.makeText(getActivity(), R.string.youroldpassworderror, Toast.LENGTH_SHORT).show();
									}
								}
							}
						});

					}
					
				}
			};
			private View.OnClickListener backListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStack();
					
				}
			};
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBack().setOnClickListener(backListener);
		// Save starts with the enabled background; the watcher changes it once the fields are
		// edited.
		getSave().setBackgroundResource(R.drawable.button_large_green_bg);
		getSave().setOnClickListener(saveOnClickListenere);
		getNewPassword().setOnFocusChangeListener(focusChangeListener);
		getNewPasswordAgain().setOnFocusChangeListener(focusChangeListener);
		// The same watcher on all three fields means any edit re-evaluates the whole form.
		getCurrentPassword().addTextChangedListener(mTextWatcher);
		getNewPassword().addTextChangedListener(mTextWatcher);
		getNewPasswordAgain().addTextChangedListener(mTextWatcher);
		return getBaseView();
		
	}
	
	public View getBaseView(){
		if(baseView == null){
			baseView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_changepassword, null);
		}
		return baseView;	}
	
	public EditText getCurrentPassword(){
		if(currentPassword == null){
		currentPassword= (EditText) getBaseView().findViewById(R.id.currentpassword);
		}
		return currentPassword;
	}
	private ImageView getBack(){
		if(back == null){
		back= (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}
	public EditText getNewPassword(){
		if(newPassword ==null){
			newPassword = (EditText) getBaseView().findViewById(R.id.newpassword);
		}
		return newPassword;
	}
	public EditText getNewPasswordAgain(){
		if(newPasswordAgain ==null){
			newPasswordAgain = (EditText) getBaseView().findViewById(R.id.newpasswordagain);
		}
		return newPasswordAgain;
	}
	
	public Button getSave(){
		if(save == null){
			save =(Button) getBaseView().findViewById(R.id.save);
		}
		return save;
	}
	@Override
	public void onDestroy() {

			Util.hideInput(getActivity());
		super.onDestroy();
	}
}
