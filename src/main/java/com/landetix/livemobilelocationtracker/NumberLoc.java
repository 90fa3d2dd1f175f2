/*
 * Lets the user pick a country from a spinner and type a mobile number, then looks up the provider
 * and circle for that number's prefix and opens SearchDetails with the answer. onCreate restores
 * the spinner position from the "countrycode" preference, sets input length limits and wires the
 * buttons. The search click hides the keyboard and calls lookupNumber, which waits 100 ms, reads
 * the country value for the selected position and cuts a country-specific prefix from the input.
 * LookupTask sends that prefix and country value to AddressResolver off the main thread and parses
 * the JSON reply. It starts SearchDetails with request code 1 whether or not a result was found,
 * and a result code of 1 from that screen clears loadNext for later launches.
 */
package com.landetix.livemobilelocationtracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.gms.ads.nativead.NativeAd;

import model.LookupResult;

import org.json.JSONObject;

public class NumberLoc extends AppCompatActivity {
	/**
	 * Its title gets the asset typeface span in onCreate, which assumes getSupportActionBar
	 * returns a non-null bar for this activity's theme.
	 */
	private ActionBar actionBar;
	AppCompatEditText numberInput;
	Button searchButton, clearButton;
	Typeface typeface;
	SharedPreferences prefs;
	AppCompatSpinner countrySpinner;
	/**
	 * Values from R.array.countrycode, indexed by spinner position; lookupNumber reads
	 * countryCodes[selectedPosition], so the array needs an entry for every spinner item and in
	 * the same order.
	 */
	int[] countryCodes;
	/**
	 * Sent to SearchDetails as the "loadnxt" extra. It starts true, becomes false once that screen
	 * returns result code 1, and nothing here sets it back to true while this activity lives.
	 */
	boolean loadNext = true;
	/**
	 * Two-letter code read from the "countrycode" preference, "NA" when the key is absent; it only
	 * chooses the starting spinner position and input length in onCreate.
	 */
	String countryCode = null;
	/**
	 * Built once in onCreate and reused by every LookupTask for fetchNumberInfo; ad id
	 * registration uses a separate instance.
	 */
	AddressResolver addressResolver;
	/**
	 * Written by the lookup runnable just before a task is created and read in onPostExecute for
	 * the "code" extra, so it holds the country selected when the search ran.
	 */
	int selectedCountryCode;
	/**
	 * Taken from addressResolver in onCreate.
	 */
	model.AdHolder adHolder = null;

	/**
	 * Looked up in onCreate only when the "adfree" preference is false; otherwise both stay null.
	 */
	private LinearLayout adParentContainer;
	private LinearLayout adContainer;
	static String apiKey = "YOUR_API_KEY";

	/**
	 * Released in onDestroy when it is non-null.
	 */
	private NativeAd nativeAd;
	
	/**
	 * Request code 1 is the one LookupTask uses to start SearchDetails; only the pair (1, 1)
	 * clears loadNext, and any other code leaves it unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if( requestCode == 1 && resultCode == 1 ) {
			loadNext = false;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null and the
		// setTypeface calls throw.
		setContentView(R.layout.activity_number_loc);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		actionBar = getSupportActionBar();
		// One typeface is shared by the title span, both buttons and the input field;
		// createFromAsset throws if the font file is missing from assets, which would stop
		// onCreate.
		typeface = Typeface.createFromAsset(getAssets(),
				"Sansation_Regular.ttf");
		// The title is a SpannableString so the ActionbarCus span can cover all of it, from index
		// 0 to its length.
		SpannableString s = new SpannableString("Number Locator");
		s.setSpan(new ActionbarCus("", typeface), 0, s.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(s);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		searchButton = (Button) findViewById(R.id.searchnum);
		clearButton = (Button)findViewById(R.id.clear);

		searchButton.setTypeface(typeface);
		clearButton.setTypeface(typeface);
		
		numberInput = (AppCompatEditText)findViewById(R.id.list_edit);
		numberInput.setTypeface(typeface);
		
		countrySpinner = (AppCompatSpinner)findViewById(R.id.country);
		// Read once here; the spinner positions chosen below and in the listener must match the
		// order of this array.
		countryCodes = getResources().getIntArray(R.array.countrycode);

		// A non-string value stored under this key makes getString throw; the catch leaves
		// countryCode null, so no branch below matches and the spinner keeps its current position.
		try{
			countryCode = prefs.getString("countrycode", "NA");
		}catch(Exception e){
			e.printStackTrace();
		}

		// The resolver needs the activity as its context; adHolder is taken from it right away.
		addressResolver = new AddressResolver(NumberLoc.this);
		adHolder = addressResolver.getAdHolder();

		// Maps the stored code to a spinner position, "us" at 1 up to "co" at 30, ignoring case,
		// so "GB" selects 8. Any other value, including the "NA" default, matches no branch and
		// sets nothing.
		if(countryCode != null && countryCode.equalsIgnoreCase("us")) {
			countrySpinner.setSelection(1);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("ng")) {
			countrySpinner.setSelection(2);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("za")) {
			countrySpinner.setSelection(3);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("ke")) {
			countrySpinner.setSelection(4);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("gh")) {
			countrySpinner.setSelection(5);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("ug")) {
			countrySpinner.setSelection(6);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("zm")) {
			countrySpinner.setSelection(7);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("gb")) {
			countrySpinner.setSelection(8);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("ca")) {
			countrySpinner.setSelection(9);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("it")) {
			countrySpinner.setSelection(10);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("de")) {
			countrySpinner.setSelection(11);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("ie")) {
			countrySpinner.setSelection(12);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("nl")) {
			countrySpinner.setSelection(13);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("pk")) {
			countrySpinner.setSelection(14);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("ph")) {
			countrySpinner.setSelection(15);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("iq")) {
			countrySpinner.setSelection(16);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("eg")) {
			countrySpinner.setSelection(17);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("bd")) {
			countrySpinner.setSelection(18);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("lk")) {
			countrySpinner.setSelection(19);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("tn")) {
			countrySpinner.setSelection(20);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("tz")) {
			countrySpinner.setSelection(21);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("id")) {
			countrySpinner.setSelection(22);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("th")) {
			countrySpinner.setSelection(23);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("vn")) {
			countrySpinner.setSelection(24);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("ae")) {
			countrySpinner.setSelection(25);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("qa")) {
			countrySpinner.setSelection(26);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("hr")) {
			countrySpinner.setSelection(27);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("es")) {
			countrySpinner.setSelection(28);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("br")) {
			countrySpinner.setSelection(29);
		}else if(countryCode != null && countryCode.equalsIgnoreCase("co")) {
			countrySpinner.setSelection(30);
		}
		
		// A stored "it" limits the input to 13 characters; "it" is position 10 above, and the
		// listener gives position 10 the same limit.
		if(countryCode != null && countryCode.equalsIgnoreCase("it")) {

			numberInput.setFilters(new InputFilter[] {  new InputFilter.LengthFilter(13)  });

		}
		
		// A stored "de" limits the input to 12 characters; "de" is position 11 above, and the
		// listener also gives 11 the limit 12, so the two agree.
		if(countryCode != null && countryCode.equalsIgnoreCase("de")) {

			numberInput.setFilters(new InputFilter[] {  new InputFilter.LengthFilter(12)  });

		}
		
		// Every selection clears the input and sets a new length filter, so text typed for one
		// country is not kept under another country's limit.
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> spinner, View arg1, int pos, long id) {
	        	try{
	        		numberInput.setText("");
	        	}catch(Exception e){
		        	e.printStackTrace();
		        }
	        	
	        	try{
	        		// Default limit of 13 characters for every position. setFilters replaces the
	        		// whole filter array, so each later call below wins: position 8 gets 11,
	        		// position 11 gets 12 and position 10 gets 13 again.
	        		numberInput.setFilters(new InputFilter[] {  new InputFilter.LengthFilter(13)  });
	        	}catch(Exception e){
		        	e.printStackTrace();
		        }
	        	
	        	// Position 8 is the one the onCreate mapping gives to "gb".
	        	if( pos == 8 ) {
	        		try{
		        		numberInput.setFilters(new InputFilter[] {  new InputFilter.LengthFilter(11)  });
		        	}catch(Exception e){
			        	e.printStackTrace();
			        }
	        	}
	        	
	        	if( pos == 10 ) {
	        		try{
		        		numberInput.setFilters(new InputFilter[] {  new InputFilter.LengthFilter(13)  });
		        	}catch(Exception e){
			        	e.printStackTrace();
			        }
	        	}
	        	
	        	if( pos == 11 ) {
	        		try{
	        			numberInput.setFilters(new InputFilter[] {  new InputFilter.LengthFilter(12)  });
		        	}catch(Exception e){
			        	e.printStackTrace();
			        }
	        	}
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> spinner) {
	            
	        }
	    });
		
		// The search click hides the keyboard first, then starts the delayed lookup.
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// getCurrentFocus() returns null when no view has focus; the
					// NullPointerException is caught, so lookupNumber still runs.
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}catch(Exception e){
					e.printStackTrace();
				}
				lookupNumber();
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// Only the text is emptied; the spinner selection and length filter stay as
					// they are.
					numberInput.setText("");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		// With "adfree" unset the default is false, so both containers are looked up; when it is
		// true they stay null.
		if( !prefs.getBoolean("adfree", false) ) {

			adContainer = (LinearLayout)findViewById(R.id.adview);
			adParentContainer = (LinearLayout)findViewById(R.id.adviewparent);

		}
	}
	@Override
	protected void onDestroy() {

		// The ad is destroyed before super.onDestroy so it is released while the activity still
		// exists; any exception is caught so the super call always runs.
		try {
			if (nativeAd != null) {
				nativeAd.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// Builds the prefix lookup key for the selected country and starts the lookup
	private void lookupNumber() {
		// The Handler is bound to the thread that calls lookupNumber, the main thread for the
		// search click, so the runnable runs there later and may touch the views.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {

			public void run() {

				// Cached for onPostExecute. Each branch below repeats the same array lookup, and a
				// value with no branch starts no task and sets no error.
				selectedCountryCode = countryCodes[countrySpinner.getSelectedItemPosition()];
				
				// The value 91 needs at least four characters, and the first four become the
				// prefix: "9876543210" gives "9876", so the task gets ("9876", "91") and asks for
				// "9876_91". Both sides of the ternary give the same four characters. Unlike most
				// branches, this one and the next use execute(), which runs on AsyncTask's default
				// serial executor.
				if( countryCodes[countrySpinner.getSelectedItemPosition()] == 91 ) {
					
					if( numberInput.getText() != null && numberInput.getText().length() >= 4 ) {
						new LookupTask()
								.execute(
										numberInput.getText().length() == 4 ? numberInput
												.getText().toString() : numberInput
												.getText().toString().substring(0, 4),
										91 + "");
					}
					
					else{
						numberInput.setError("Enter The Mobilenumber");
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 1 ) {
					
					// The value 1 needs at least three characters, and the first three become the
					// prefix: "2125550100" gives ("212", "1"). Shorter input sets the error and
					// starts no task.
					if( numberInput.getText() != null && numberInput.getText().length() >= 3 ) {
						new LookupTask()
								.execute(
										numberInput.getText().length() == 3 ? numberInput
												.getText().toString() : numberInput
												.getText().toString().substring(0, 3),
										1 + "");
					}
					
					else{
						numberInput.setError("Enter The Mobilenumber");
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 234 ) {
					
					// The value 234 needs three characters. A number starting with "702" takes
					// four when there are four: "7021234567" gives "7021". A bare "702" sends
					// "702". Any other start sends three, as in "8031234567" to "803".
					if( numberInput.getText().length() >= 3 ) {
						
						if( numberInput.getText().toString().startsWith("702") ) {
							if( numberInput.getText().length() >= 4 ) {
								new LookupTask()
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												numberInput.getText().length() == 4 ? numberInput
														.getText().toString() : numberInput
														.getText().toString().substring(0, 4),
												234 + "");
							}else{
								new LookupTask()
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												numberInput.getText().length() == 3 ? numberInput
														.getText().toString() : numberInput
														.getText().toString().substring(0, 3),
												234 + "");
							}
						}else{
							new LookupTask()
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											numberInput.getText().length() == 3 ? numberInput
													.getText().toString() : numberInput
													.getText().toString().substring(0, 3),
											234 + "");
						}
					}
					
					else{
						numberInput.setError("Enter The Mobilenumber");
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 27 ) {
					
					// Empty input stops here with an error, so every startsWith check below sees
					// at least one character.
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					// With a leading zero, "0741" is tested before the "074" list so that those
					// numbers keep three digits: "0741234567" gives "741", without the zero.
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().toString().length() >= 4 && 
								numberInput.getText().toString().startsWith("0741")) {
							
							new LookupTask()
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											numberInput.getText().length() == 3 ? numberInput
													.getText().toString() : numberInput
													.getText().toString().substring(1, 4),
											27 + "");
							
						}else{
							// A leading zero plus one of the listed three-character starts sends
							// two digits after the zero: "0821234567" gives ("82", "27").
							if(numberInput.getText().toString().length() >= 3 &&
									(numberInput.getText().toString().startsWith("062") || 
											numberInput.getText().toString().startsWith("072") || 
											numberInput.getText().toString().startsWith("073") || 
											numberInput.getText().toString().startsWith("074") || 
											numberInput.getText().toString().startsWith("076") || 
											numberInput.getText().toString().startsWith("078") || 
											numberInput.getText().toString().startsWith("079") || 
											numberInput.getText().toString().startsWith("082") || 
											numberInput.getText().toString().startsWith("083") || 
											numberInput.getText().toString().startsWith("084"))) {
								
								new LookupTask()
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												numberInput.getText().length() == 3 ? numberInput
														.getText().toString() : numberInput
														.getText().toString().substring(1, 3),
												27 + "");
								
							}else{
								// Any other zero-led input of four or more characters sends three
								// digits after the zero: "0121234567" gives "121". "01" or "012"
								// sets the error instead.
								if(numberInput.getText().length() >= 4) {
									new LookupTask()
											.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													numberInput.getText().length() == 4 ? numberInput
															.getText().toString() : numberInput
															.getText().toString().substring(1, 4),
													27 + "");
								}else{
									numberInput.setError("Enter The Mobilenumber");
								}
							}
						}
					}
					
					else{
						
						// Without a leading zero, "741" is again checked before "74": "741234567"
						// gives "741". Then the listed two-digit starts send two digits, as
						// "82123" gives "82", and anything else sends the first three, as "121234"
						// gives "121".
						if(numberInput.getText().toString().length() >= 3 &&
								numberInput.getText().toString().startsWith("741")) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 3),
									27 + "");
						}else{
							if(numberInput.getText().toString().length() >= 2 &&
									(numberInput.getText().toString().startsWith("62") || 
											numberInput.getText().toString().startsWith("72") || 
											numberInput.getText().toString().startsWith("73") || 
											numberInput.getText().toString().startsWith("74") || 
											numberInput.getText().toString().startsWith("76") || 
											numberInput.getText().toString().startsWith("78") || 
											numberInput.getText().toString().startsWith("79") || 
											numberInput.getText().toString().startsWith("82") || 
											numberInput.getText().toString().startsWith("83") || 
											numberInput.getText().toString().startsWith("84"))) {
								new LookupTask()
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												numberInput.getText().length() == 2 ? numberInput
														.getText().toString() : numberInput
														.getText().toString().substring(0, 2),
												27 + "");
							}else{
								// Fewer than three characters that match none of the listed
								// starts, such as "12", set the error and start no task.
								if(numberInput.getText().length() >= 3) {
									new LookupTask()
											.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													numberInput.getText().length() == 3 ? numberInput
															.getText().toString() : numberInput
															.getText().toString().substring(0, 3),
													27 + "");
								}else{
									numberInput.setError("Enter The Mobilenumber");
								}
							}
						}
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 254 ) {
					
					// The value 254 needs at least three characters even for the two-digit starts.
					// "1012345678" gives "10" and "7121234567" gives "712", while "10" alone sets
					// the error.
					if( numberInput.getText().length() >= 3 ) {
						
						if( numberInput.getText().toString().startsWith("10") || 
								numberInput.getText().toString().startsWith("11") ) {
							new LookupTask()
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											numberInput.getText().length() == 2 ? numberInput
													.getText().toString() : numberInput
													.getText().toString().substring(0, 2),
											254 + "");
						}else{
							new LookupTask()
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											numberInput.getText().length() == 3 ? numberInput
													.getText().toString() : numberInput
													.getText().toString().substring(0, 3),
											254 + "");
						}
					}
					
					else{
						numberInput.setError("Enter The Mobilenumber");
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 233 ) {
					
					// For the value 233, a leading zero is skipped and two digits are sent:
					// "0241234567" and "241234567" both give ("24", "233"). The same two-digit
					// layout is repeated for 256, 260, 353, 20, 880, 94, 255, 84, 971, 974, 385
					// and 55.
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						// A zero-led number needs three characters here. For longer input,
						// substring(1, 3) drops the zero and keeps the next two digits.
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 3),
									233 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						// Without a zero, two characters are enough, and the first two are sent as
						// typed.
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 2),
									233 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 256 ) {
					
					// Same layout as 233: "0771234567" gives ("77", "256") and "771234567" gives
					// ("77", "256").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 3),
									256 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 2),
									256 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 260 ) {
					
					// Same two-digit layout: "0971234567" gives ("97", "260"), and a single
					// character that is not "0" sets the error.
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 3),
									260 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 2),
									260 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 44 ) {
					
					// The value 44 has two prefix lengths. With a leading zero, the listed "0751",
					// "0754", "0759" and "0794" starts send three digits after the zero:
					// "07511234567" gives ("751", "44") and no third argument.
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().toString().length() >= 4 && 
								(numberInput.getText().toString().startsWith("0751") ||
										numberInput.getText().toString().startsWith("0754") ||
										numberInput.getText().toString().startsWith("0759") ||
										numberInput.getText().toString().startsWith("0794"))) {
							
							new LookupTask()
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											numberInput.getText().length() == 4 ? numberInput
													.getText().toString() : numberInput
													.getText().toString().substring(1, 4),
											44 + "");
							
						}else{
							// Other zero-led numbers need six characters and send two prefixes:
							// "07700900123" gives ("7700", "44", "77009"), and LookupTask uses the
							// five-digit one only if the four-digit reply has status "error".
							// "07700" sets the error.
							if(numberInput.getText().length() >= 6) {
								// the third argument is a longer prefix used when the short one fails
								new LookupTask()
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										numberInput.getText().length() == 5 ? numberInput
												.getText().toString() : numberInput
												.getText().toString().substring(1, 5),
												44 + "",
												numberInput.getText().toString().substring(1, 6));
							}else{
								numberInput.setError("Enter The Mobilenumber");
							}
						}
						
					}else{
						
						// Without a zero, the same four starts send three digits: "7511234567"
						// gives ("751", "44").
						if(numberInput.getText().toString().length() >= 3 &&
								(numberInput.getText().toString().startsWith("751") ||
										numberInput.getText().toString().startsWith("754") ||
										numberInput.getText().toString().startsWith("759") ||
										numberInput.getText().toString().startsWith("794"))) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 3),
									44 + "");
						}else{
							// Other numbers without a zero need five characters: "7700900123"
							// gives ("7700", "44", "77009"). "7700" alone sets the error.
							if(numberInput.getText().length() >= 5) {
								new LookupTask()
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										numberInput.getText().length() == 4 ? numberInput
												.getText().toString() : numberInput
												.getText().toString().substring(0, 4),
												44 + "",
												numberInput.getText().toString().substring(0, 5));
							}else{
								numberInput.setError("Enter The Mobilenumber");
							}
						}
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 10 ) {
					
					// The value 10 needs three characters and sends the first three as typed, with
					// no zero handling.
					if(numberInput.getText().length() >= 3) {
						new LookupTask()
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										numberInput.getText().length() == 3 ? numberInput
												.getText().toString() : numberInput
												.getText().toString().substring(0, 3),
										10 + "");
					}else{
						numberInput.setError("Enter The Mobilenumber");
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 39 ) {
					
					// The value 39 uses the same rule: "3471234567" gives ("347", "39").
					if(numberInput.getText().length() >= 3) {
						new LookupTask()
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										numberInput.getText().length() == 3 ? numberInput
												.getText().toString() : numberInput
												.getText().toString().substring(0, 3),
										39 + "");
					}else{
						numberInput.setError("Enter The Mobilenumber");
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 49 ) {
					
					// For 49, the prefix is three digits: "01511234567" gives "151" and
					// "1511234567" gives "151". The same three-digit layout is repeated for 31,
					// 964, 62, 66, 34 and 57.
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						// A zero-led number needs four characters so that three digits remain
						// after the zero.
						if(numberInput.getText().length() >= 4) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 4 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 4),
									49 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 3),
									49 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 353 ) {
					
					// Same two-digit layout as 233: "0871234567" gives ("87", "353").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 3),
									353 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 2),
									353 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 31 ) {
					
					// Same three-digit layout as 49: "0612345678" gives ("612", "31"), and "061"
					// alone sets the error.
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 4) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 4 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 4),
									31 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 3),
									31 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 92 ) {
					
					// The value 92 sends the first three characters as typed once there are three,
					// without looking at a leading zero.
					if(numberInput.getText().toString().length() >= 3) {
						new LookupTask()
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								numberInput.getText().length() == 3 ? numberInput
										.getText().toString() : numberInput
										.getText().toString().substring(0, 3),
								92 + "");
					}else{
						numberInput.setError("Enter The Mobilenumber");
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 63 ) {
					
					// The value 63 uses the same three-character rule as 92.
					if(numberInput.getText().length() >= 3) {
						new LookupTask()
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										numberInput.getText().length() == 3 ? numberInput
												.getText().toString() : numberInput
												.getText().toString().substring(0, 3),
										63 + "");
					}else{
						numberInput.setError("Enter The Mobilenumber");
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 964 ) {
					
					// Same three-digit layout as 49: "07701234567" gives ("770", "964").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 4) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 4 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 4),
									964 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 3),
									964 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 20 ) {
					
					// Same two-digit layout as 233: "01012345678" gives ("10", "20").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 3),
									20 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 2),
									20 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 880 ) {
					
					// Same two-digit layout: "01712345678" gives ("17", "880").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 3),
									880 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 2),
									880 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 94 ) {
					
					// Same two-digit layout: "0771234567" gives ("77", "94").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 3),
									94 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 2),
									94 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 216 ) {
					
					// For 216 the prefix is a single digit. "021234567" gives "2", and a bare "0"
					// sets the error because it is shorter than two characters.
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 2),
									216 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						// Without a zero, any non-empty input sends its first character, so "9"
						// and "98765432" both give ("9", "216").
						if(numberInput.getText().length() >= 1) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 1 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 1),
									216 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 255 ) {
					
					// Same two-digit layout as 233: "0712345678" gives ("71", "255").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 3),
									255 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 2),
									255 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 62 ) {
					
					// Same three-digit layout as 49: "0812345678" gives ("812", "62").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 4) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 4 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 4),
									62 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 3),
									62 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 66 ) {
					
					// Same three-digit layout: "0812345678" gives ("812", "66").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 4) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 4 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 4),
									66 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 3),
									66 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 84 ) {
					
					// Same two-digit layout as 233: "0912345678" gives ("91", "84").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 3),
									84 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 2),
									84 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 971 ) {
					
					// Same two-digit layout: "0501234567" gives ("50", "971").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 3),
									971 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 2),
									971 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 974 ) {
					
					// Same two-digit layout: "33123456" gives ("33", "974").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 3),
									974 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 2),
									974 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 385 ) {
					
					// Same two-digit layout: "0911234567" gives ("91", "385").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 3),
									385 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 2),
									385 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 34 ) {
					
					// Same three-digit layout as 49: "612345678" gives ("612", "34").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 4) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 4 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 4),
									34 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 3),
									34 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 55 ) {
					
					// Same two-digit layout: "011912345678" gives ("11", "55").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 3),
									55 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 2) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 2 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 2),
									55 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}else if( countryCodes[countrySpinner.getSelectedItemPosition()] == 57 ) {
					
					// Same three-digit layout as 49: "3001234567" gives ("300", "57").
					if(numberInput.getText().toString().length() == 0) {
						numberInput.setError("Enter The Mobilenumber");
						return;
					}
					
					if(numberInput.getText().toString().startsWith("0")) {
						if(numberInput.getText().length() >= 4) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 4 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(1, 4),
									57 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
					}else{
						if(numberInput.getText().length() >= 3) {
							new LookupTask()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									numberInput.getText().length() == 3 ? numberInput
											.getText().toString() : numberInput
											.getText().toString().substring(0, 3),
									57 + "");
						}else{
							numberInput.setError("Enter The Mobilenumber");
						}
						
					}
					
				}
			}
		};
		// The runnable reads the spinner position and the text when it runs about 100 ms after the
		// click, not at the moment of the click.
		handler.postDelayed(runnable, 100);
	}
	
	/**
	 * args[0] is the prefix, args[1] the country value as text, and args[2], passed only by some
	 * 44 branches, a longer fallback prefix. Each search creates a new instance, because an
	 * AsyncTask runs only once.
	 */
	private class LookupTask extends AsyncTask<String, Void, LookupResult> {

		/**
		 * Created in onPreExecute on the main thread and dismissed in onPostExecute, so the dialog
		 * covers the whole request.
		 */
		ProgressDialog progressDialog = null;
		
		@Override
		protected LookupResult doInBackground(String... args) {
			LookupResult result = null;
			try {
				String response = null;
				// Without a stored "adId" no request is made; response stays null, result stays
				// null, and onPostExecute takes the not-found path.
				String adId = prefs.getString("adId", "NA");
				if( adId != null && !adId.equals("NA") ) {
					// Registration happens only while "objectId" is still "NA" and the install
					// check passes. It runs on this background thread before the fetch, so the
					// fetch starts only after it returns.
					if (prefs.getString("objectId", "NA").equalsIgnoreCase("NA") && new AppInstallChecker(NumberLoc.this)
							.isAppInstalled(NumberLoc.this.getPackageName(), null)) {

						new AddressResolver(NumberLoc.this).registerAdId(prefs.getString("adId", "NA"));

					}

					// The lookup key joins prefix and country with an underscore, as in "9876_91".
					response = addressResolver.fetchNumberInfo(adId, args[0]+"_"+args[1]);

					// UK numbers: retry with the longer prefix when the short one is unknown
					try {
						// The second request is sent only for "44" and only when the first reply
						// parses and has status "error": it asks for args[2] with the country, as
						// in "77009_44". With only two arguments, reading args[2] throws and the
						// inner catch keeps the first reply. An unparseable reply is also kept.
						if (args[1].equalsIgnoreCase("44")) {
							if (response != null && response.length() > 0) {
								JSONObject obj = new JSONObject(response);
								if (obj.getString("status").equalsIgnoreCase("error")) {
									response = addressResolver.fetchNumberInfo(adId, args[2]+"_"+args[1]);
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// A null or empty reply, a status other than "success", or a parse failure before
				// that point leaves result null.
				if( response != null && response.length() > 0 ) {
					JSONObject jsonResponse = new JSONObject(response);					
					if( jsonResponse.getString("status").equalsIgnoreCase("success") ) {
						
						// result is set before its fields are read, so a missing key after
						// "status" throws into the outer catch and returns a partly filled object,
						// which onPostExecute treats as found.
						result = new LookupResult();
						
						result.number = jsonResponse.getString("number");
						result.provider = jsonResponse.getString("provider");
						result.circle = jsonResponse.getString("circle");
						// The code parsed here is stored but not used for the intent below, which
						// sends selectedCountryCode instead.
						result.code = jsonResponse.getInt("code");

					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(LookupResult result) {
			// Runs on the main thread after doInBackground, so it can close the dialog and start
			// the next screen.
			super.onPostExecute(result);
			try{
				if( progressDialog != null ) {
					progressDialog.dismiss();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			if( result != null ) {
				try{
					// The same event is logged on both paths, with the class name, the button
					// text, the current time in milliseconds and a fixed label. Failures are
					// caught so navigation still happens.
					new EventLogTask(NumberLoc.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							NumberLoc.class.getSimpleName(),
							searchButton.getText().toString(), 
							System.currentTimeMillis()+"",
							"Search_NL_LL2");
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					// The found path sends the parsed provider, circle and number with result
					// true, plus the country value selected at search time.
					Intent intent = new Intent(NumberLoc.this, SearchDetails.class);
					intent.putExtra("provider", result.provider);
					intent.putExtra("circle", result.circle);
					intent.putExtra("code", selectedCountryCode);
					intent.putExtra("result", true);
					intent.putExtra("loadnxt", loadNext);
					intent.putExtra("number", result.number);
					// Forwarded from the intent that opened this screen, false when it was not
					// set.
					intent.putExtra("isLoaded", getIntent().getBooleanExtra("isLoaded", false));
					// Request code 1 is the value onActivityResult checks before clearing
					// loadNext.
					startActivityForResult(intent, 1);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			else{
				try{
					new EventLogTask(NumberLoc.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							NumberLoc.class.getSimpleName(),
							searchButton.getText().toString(), 
							System.currentTimeMillis()+"",
							"Search_NL_LL2");
				}catch(Exception e){
					e.printStackTrace();
				}
				// The not-found path sends "NA" for provider and circle, result false, and the
				// input text as it is now, which may differ from the text when the search began.
				// This start is not inside a try block, so a failure propagates.
				Intent intent = new Intent(NumberLoc.this, SearchDetails.class);
				intent.putExtra("provider", "NA");
				intent.putExtra("circle", "NA");
				intent.putExtra("code", selectedCountryCode);
				intent.putExtra("result", false);
				intent.putExtra("loadnxt", loadNext);
				intent.putExtra("number", numberInput.getText().toString());
				intent.putExtra("isLoaded", getIntent().getBooleanExtra("isLoaded", false));
				startActivityForResult(intent, 1);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the main thread before doInBackground starts. Because it is not cancelable,
			// back presses cannot dismiss it; only onPostExecute closes it.
			progressDialog = new ProgressDialog(NumberLoc.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button finishes this activity and then still passes the item to the superclass,
		// returning its result. Other items go straight to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return super.onOptionsItemSelected(item);

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
