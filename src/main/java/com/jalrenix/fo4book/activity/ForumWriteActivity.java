/*
 * Lets a signed-in user write a new forum post or edit an existing one, with a title field and a
 * read-only rich-text view whose body is edited in EditorActivity. initViews reads the post id,
 * title, HTML and category flag from the launching intent, and a non-blank id puts the screen into
 * edit mode. Edited HTML comes back through onActivityResult under request code 7 and is restyled
 * for display. The save button validates the input, strips the display styles, checks size and
 * image rules, asks for confirmation and then posts through ForumApi, returning RESULT_OK on
 * success. A toolbar spinner sets the category flag sent with the post.
 */
package com.jalrenix.fo4book.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;
import com.jalrenix.fo4book.api.CryptoHelper;
import com.jalrenix.fo4book.api.ForumApi;
import com.jalrenix.fo4book.util.AppPreferences;
import com.jalrenix.fo4book.util.PlayerViewUtil;
import com.jalrenix.fo4book.util.LoadingDialog;
import jp.wasabeef.richeditor.RichEditor;

import okhttp3.ResponseBody;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ForumWriteActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Flag passed in by the launching intent; it picks the spinner's starting position, and when
	 * it is "W" the spinner is never set up.
	 */
	String originalFlag = "";
	/**
	 * Category flag actually sent to the server, starting as originalFlag and changed only by the
	 * spinner listener; an empty value blocks submission.
	 */
	String flag = "";
	RichEditor editor = null;
	FloatingActionButton saveButton = null;

	String forumId = "";
	String title = "";
	String content = "";
	Toolbar toolbar;
	EditText titleEditText = null;
	/**
	 * Guards against double submission: set false when a request starts and back to true in
	 * onFailure or in the response's finally block.
	 */
	boolean canSubmit = true;

	/**
	 * Needs setContentView to have run first, since every view here is looked up by id.
	 */
	private void initViews() {

		Intent intent = getIntent();

		forumId = intent.getStringExtra("fid");
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("cont");
		originalFlag = intent.getStringExtra("flag");
		flag = originalFlag;

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.forum20));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		titleEditText = (EditText) findViewById(R.id.title);
		saveButton = (FloatingActionButton) findViewById(R.id.btn_save);

		editor = (RichEditor) findViewById(R.id.editor);
		editor.setEditorFontSize(16);
		editor.setEditorFontColor(Color.WHITE);
		editor.setTextColor(Color.WHITE);
		editor.setEditorBackgroundColor(PlayerViewUtil.getColorCompat(this, R.color.bg1));
		editor.setPadding(10, 10, 10, 10);
		editor.setPlaceholder(getString(R.string.forum33));
		// The editor takes no typing; the focus listener below sends the user to EditorActivity
		// instead.
		editor.setInputEnabled((Boolean) false);

		saveButton.setOnClickListener(this);

		if (!StringUtil.isBlank(title)) {
			titleEditText.setText(title);
		}

		// Focus moves to the save button right after launching, so the editor loses focus and a
		// later tap can fire this listener again.
		editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					Intent intent = new Intent(App.getAppContext(), EditorActivity.class);
					intent.putExtra("content", editor.getHtml());

					startActivityForResult(intent, 7);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					saveButton.requestFocus();
				}
			}
		});

		// Edit mode: the title changes and any existing images get the same display style that
		// onActivityResult applies.
		if (!StringUtil.isBlank(forumId)) {
			toolbar.setTitle(getString(R.string.forum24));
			titleEditText.setText(title);
			if (!StringUtil.isBlank(content)) {
				Document base = Jsoup.parse(content);
				Elements elements = base.select("img");
				for (int i = 0; i < elements.size(); i++) {
					Element element = elements.get(i);
					element.attr("style", "max-width:100%; min-width:50%; display:block;");
				}
				editor.setHtml(base.html());
			}
		}
	}

	/**
	 * Counts exact, case-sensitive matches of the literal text <img src=" by resuming each search
	 * one character past the last hit. For example, html holding two such tags returns 2; an empty
	 * string returns 0.
	 */
	public int countImages(String imgTag) {
		int imgCount = 0;
		String imgStr = "<img src=\"";

		int pos = -1;

		while ((pos = imgTag.indexOf(imgStr, pos + 1)) >= 0) {
			imgCount++;
		}
		return imgCount;
	}

	/**
	 * Returns true if any image lacks the thumbnail data the chosen image server needs, checking
	 * every image without stopping early; a document with no images returns false.
	 */
	public boolean needsThumbnailFix(Document doc) {
		Elements elements = doc.select("img");

		boolean result = false;
		for (int i = 0; i < elements.size(); i++) {
			Element element = elements.get(i);

			String imgServer = AppPreferences.getPref(AppPreferences.imgServer);
			String thumbSrc = "";
			if (StringUtil.isBlank(imgServer) || "1".equals(imgServer)) {
				String src = element.attr("src");
				String alt = element.attr("alt");

				int dot = src.lastIndexOf(".");
				// Drops the one character just before the last dot, so "a/pic1.jpg" becomes
				// "a/pic.jpg", and that result must equal the alt attribute.
				thumbSrc = src.substring(0, dot - 1) + src.substring(dot);

				if (!thumbSrc.equals(alt)) {
					result = true;
				}
			} else {
				// For other image servers, each image must carry a non-blank fobthumb attribute
				// instead.
				if (StringUtil.isBlank(element.attr("fobthumb"))) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, requestCode, data);

		// Only results from EditorActivity (code 7) that were confirmed are applied; each image is
		// restyled so it fits the view width.
		if ((requestCode == 7) && (resultCode == RESULT_OK)) {
			Document base = Jsoup.parse(data.getStringExtra("content"));
			Elements elements = base.select("img");
			for (int i = 0; i < elements.size(); i++) {
				Element element = elements.get(i);
				element.attr("style", "max-width:100%; min-width:50%; display:block;");
			}
			editor.setHtml(base.html());
			// Moves focus off the editor so the focus listener can fire again on the next tap.
			titleEditText.requestFocus();
		}
	}

	@Override
	public void onBackPressed() {
		String titleStr = titleEditText.getText().toString();
		String htmlStr = editor.getHtml();

		// With nothing typed the screen closes straight away; otherwise the user must confirm
		// discarding the draft.
		if (StringUtil.isBlank(titleStr) && StringUtil.isBlank(htmlStr)) {
			finish();
			overridePendingTransition(0, 0);
			super.onBackPressed();
		}
		else {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
	
	        // Masking with 0x00ffffff removes the alpha byte so the color can be written as an
	        // HTML font color.
	        String colorString = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.point1) & 0x00ffffff);
	        builder.setTitle(Html.fromHtml("<font color='" + colorString + "'>" + getString(R.string.comm29) + "</font>"));
	        builder.setMessage(getString(R.string.comm28));
	        builder.setPositiveButton(
	            getString(R.string.comm00),
	            new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	// Clearing both fields and calling onBackPressed again makes the second
	                	// call take the blank branch and close the screen.
	                	titleEditText.setText("");
	                	editor.setHtml("");
	                	onBackPressed();
	                }
	            });
	        builder.setNegativeButton(
	            getString(R.string.comm01),
	            new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
	                }
	            });
	        builder.show();
		}
	}

	@Override
	public void onClick(View view) {

		if (view == saveButton) {
			String resultMsg = "";
			
			// Checks run in order and the first failure sets resultMsg, which is shown at the end
			// of this method.
			if (StringUtil.isBlank(AppPreferences.getKakaoUserId())) {
				resultMsg = getString(R.string.comm05);
			}
			else if ("".equals(titleEditText.getText().toString().trim())) {
				resultMsg = getString(R.string.comm22);
			}
			else if ((editor.getHtml() == null) || ((editor.getHtml() != null) && "".equals(Jsoup.parse(editor.getHtml()).text()))) {
				resultMsg = getString(R.string.comm27);
			}
			else {
				// Submission goes on only when both the title and the body's plain text pass the
				// banned-word check.
				if (PlayerViewUtil.checkBannedWords(titleEditText.getText().toString(), false, this) 
						&& PlayerViewUtil.checkBannedWords(Jsoup.parse(editor.getHtml()).text(), false, this)) {
	
					long diff = PlayerViewUtil.getElapsedSecondsSinceLaunch();
					// The wait applies only to new posts. For example, a diff of 5 shows a toast
					// with 7 seconds left, which is cancelled after 1200 ms.
					if (StringUtil.isBlank(forumId) && (diff < 12)) {
						Toast toast = Toast.makeText(this, getString(R.string.comm18, 12- diff), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
				
						final Toast f_toast = toast;
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								f_toast.cancel();
							}
						}, 1200);
	
						return;
					}
					
					String title = titleEditText.getText().toString().trim();
	
					// The display styles added for the editor are removed so they are not posted
					// to the server.
					Document base = Jsoup.parse(editor.getHtml().trim());
					Elements elements = base.select("img");
					for (int i = 0; i < elements.size(); i++) {
						Element element = elements.get(i);
						element.removeAttr("style");
					}
					
					String html = base.html();
					long htmlLength = 0;
					
					try {
						htmlLength = html.getBytes("UTF-8").length;
					} catch (UnsupportedEncodingException e) {
						Log.e("error", Log.getStackTraceString(e));
					}
					
					// The limit is on the UTF-8 byte length of the cleaned HTML, not on its
					// character count.
					if (htmlLength > 60000) {
						resultMsg = getString(R.string.forum_content_long);
					}
					else {
						String text = Jsoup.parse(html).text();
						// Preview length is capped at 160 characters: a 300-character text gives
						// 160, a 50-character text gives 50.
						int plen = (text.length() < 160) ? text.length() : 160;
						final int imageCount = countImages(html);
						boolean thumbnailFix = needsThumbnailFix(base);
	
						// More than 20 images, or any image failing needsThumbnailFix, stops the
						// post with a message.
						if (imageCount <= 20) {
							if (!thumbnailFix) {
								// Position 0 of the spinner leaves the flag empty, so the user is
								// told to pick a category and nothing is sent.
								if ("".equals(flag)) {
									PlayerViewUtil.showToast(getString(R.string.forum31));
								}
								else {
									String title1 = getString(R.string.comm19);
									String title2 = getString(R.string.forum17) + "\n" + getString(R.string.forum47);
		
									// In edit mode the dialog uses edit wording instead of
									// new-post wording.
									if (!StringUtil.isBlank(forumId)) {
										title1 = getString(R.string.comm31);
										title2 = getString(R.string.forum18) + "\n" + getString(R.string.forum47);
									}
									
							        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
							
							        String colorString = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.point1) & 0x00ffffff);
							        builder.setTitle(Html.fromHtml("<font color='" + colorString + "'>" + title1 + "</font>"));
							        builder.setMessage(title2);
							        builder.setPositiveButton(
							            getString(R.string.comm00),
							            new DialogInterface.OnClickListener() {
							                @Override
							                public void onClick(DialogInterface dialog, int which) {
		        								// Taps that arrive while a request is running do
		        								// nothing.
		        								if (canSubmit) {
		        									canSubmit = false;

		        									String preview = Jsoup.parse(html).text().substring(0, plen);
								        			
								        			String imgThumb = "";
								        			String imgExist = "N";
								        			// The thumbnail comes from the first image only: for
								        			// the default server its src has the character
								        			// before the extension replaced by "s" (for example
								        			// "a/pic1.jpg" becomes "a/pics.jpg"); otherwise its
								        			// fobthumb attribute is used.
								        			if (imageCount > 0) {
								        				imgExist = "Y";
		        										Document document = Jsoup.parse(html);
								        				String imgServer = AppPreferences.getPref(AppPreferences.imgServer);
								        				if (StringUtil.isBlank(imgServer) || "1".equals(imgServer)) {
								        					String src = document.select("img").get(0).attr("src");
								        					int dot = src.lastIndexOf(".");
								        					imgThumb = src.substring(0, dot - 1) + "s" + src.substring(dot);
								        				}
								        				else {
								        					imgThumb = document.select("img").get(0).attr("fobthumb");
								        				}
							        				}
								        			
		        									Call<ResponseBody> call = null;
		    									    
		        									ForumApi api = CryptoHelper.createDataClient().create(ForumApi.class);
		        									// A new post is sent through regForum along with the
		        									// device's Android id; an edit goes through
		        									// updateForum with the post id. Both send the user
		        									// id encrypted with encryptAes.
		        									if (StringUtil.isBlank(forumId)) {
		        										call = api.regForum(CryptoHelper.encryptAes(AppPreferences.getKakaoUserId()), title, html, preview, imgExist, flag, imgThumb, PlayerViewUtil.getAndroidId(ForumWriteActivity.this));
		        									}
		        									else {
		        										call = api.updateForum(CryptoHelper.encryptAes(AppPreferences.getKakaoUserId()), title, html, preview, imgExist, forumId, flag, imgThumb);
		        									}
		        									
		        									LoadingDialog.showLoadingDialog(ForumWriteActivity.this);
		        									call.enqueue(new Callback<ResponseBody>() {
		        										@Override
		        										public void onFailure(Call<ResponseBody> call, Throwable t) {
		        											PlayerViewUtil.showNetworkError();
		        											LoadingDialog.dismissLoadingDialog();
		        									        canSubmit = true;
		        										}
		        										
		        										@Override
		        										public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
		        											Toast toast = null;
		        											
		        											try {
		        												// Any exception from reading or parsing the body is
		        												// reported as a network error in the catch below.
		        												JSONObject json = new JSONObject(response.body().string());
		        												
		        												// r0 is read only when handleErrorResponse returns
		        												// false for this JSON.
		        												if (!PlayerViewUtil.handleErrorResponse(json)) {
		        													String resultCd = json.getString("r0");
			        												
			        												// "S" means success; the intent passed to setResult
			        												// only carries the result back to the caller and is
			        												// not started here.
			        												if ("S".equals(resultCd)) {
			        													String resultMsg = getString(R.string.comm08);
			        													
			    														if (!StringUtil.isBlank(forumId)) {
			    															resultMsg = getString(R.string.comm35);
			    														}
			    														
			    														toast = Toast.makeText(ForumWriteActivity.this, resultMsg, Toast.LENGTH_SHORT);
			    														toast.setGravity(Gravity.CENTER, 0, 0);
			    														toast.show();
			    														
			    														Intent intent;
			    														if (StringUtil.isBlank(forumId)) {
			    															intent = new Intent(ForumWriteActivity.this, ForumActivity.class);
			    														}
			    														else {
			    															intent = new Intent(ForumWriteActivity.this, ForumViewActivity.class);
			    														}
			    														setResult(RESULT_OK, intent);
			    														finish();
			    														overridePendingTransition(0, 0);
			        												}
			        												else {
			        													// Each known failure code gets its own message, and
			        													// any other code falls back to a general one.
			        													if ("B".equals(resultCd)) {
			        														toast = Toast.makeText(ForumWriteActivity.this, getString(R.string.comm17), Toast.LENGTH_SHORT);
			    															toast.setGravity(Gravity.CENTER, 0, 0);
			        													}
			        													else if ("BL".equals(resultCd)) {
			        														toast = Toast.makeText(ForumWriteActivity.this, getString(R.string.comm36), Toast.LENGTH_SHORT);
			        														toast.setGravity(Gravity.CENTER, 0, 0);
			        													}
			        													else if ("W".equals(resultCd)) {
			        														toast = Toast.makeText(ForumWriteActivity.this, getString(R.string.comm59), Toast.LENGTH_SHORT);
			        														toast.setGravity(Gravity.CENTER, 0, 0);
			        													}
			        													else {
			        														toast = Toast.makeText(ForumWriteActivity.this, getString(R.string.comm07), Toast.LENGTH_SHORT);
			        														toast.setGravity(Gravity.CENTER, 0, 0);
			        													}
		
			        													toast.show();
			        												}
		
					    											// The registration time is saved after every
					    											// response that gets past handleErrorResponse,
					    											// whether the post succeeded or not.
					    											Calendar cal = Calendar.getInstance();
					    											Date time = cal.getTime();
					    											long now = time.getTime();
					    											AppPreferences.putPref(AppPreferences.regTime, "" + now);
		        												}
		        											}
		        											catch (Exception ex) {
		        												PlayerViewUtil.showNetworkError();
		        												Log.e("error", Log.getStackTraceString(ex));
		        											}
		        											finally {
		        												// Runs on success and on error, so the loading
		        												// dialog always closes and saving is enabled again.
		        												LoadingDialog.dismissLoadingDialog();
		        										        canSubmit = true;
		        											}
		        										}
		        									});
		
		        								}                        
							                }
							            });
							        builder.setNegativeButton(
							            getString(R.string.comm01),
							            new DialogInterface.OnClickListener() {
							                @Override
							                public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
							                }
							            });
							        builder.show();
								}
							}
							else {
								resultMsg = getString(R.string.comm106);
							}
						}
						else {
							resultMsg = getString(R.string.comm34, "20");
						}
					}
				}
			}
			
			// Stays empty when the confirmation dialog path was taken, so no extra toast appears
			// then.
			if (!"".equals(resultMsg)) {
				Toast toast = Toast.makeText(this, resultMsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else if (view == editor) {
			Log.d("debug", "clickLayout");
			Intent intent = new Intent(App.getAppContext(), EditorActivity.class);
			intent.putExtra("content", editor.getHtml());

			startActivityForResult(intent, 7);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forumwrite);
		// Calls to initAds2 and initViews come after setContentView because both work on the
		// inflated layout.
		initAds2();
		
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_spinner, menu);

		// When the incoming flag is "W" the spinner is not set up and flag stays "W", which still
		// allows submission.
		if (!"W".equals(originalFlag)) {
			MenuItem item = menu.findItem(R.id.spinner);
			Spinner spinner = (Spinner) item.getActionView();
	        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
	                // Each selection turns the selected label black and maps the position (0 to 6)
	                // to "", F, T, Q, Z, R or H; any other position leaves flag unchanged.
	                AppCompatTextView tv = (AppCompatTextView) selectedItemView;
	                tv.setTextColor(Color.BLACK);
	                if (position == 0) {
	                	flag = "";
	                }
	                else if (position == 1) {
	                	flag = "F";
	                }
	                else if (position == 2) {
	                	flag = "T";
	                }
	                else if (position == 3) {
	                	flag = "Q";
	                }
	                else if (position == 4) {
	                	flag = "Z";
	                }
	                else if (position == 5) {
	                	flag = "R";
	                }
	                else if (position == 6) {
	                	flag = "H";
	                }
	            }
	
	            @Override
	            public void onNothingSelected(AdapterView<?> adapterView) {
	                return;
	            }
	        });
	        
	        // The seven labels must keep the same order as the positions used in the listener and
	        // in the selection below.
	        final String[] arrFlag = {getString(R.string.comm16), getString(R.string.main23), getString(R.string.main32), getString(R.string.main31), getString(R.string.main33), getString(R.string.main50), getString(R.string.main54)};
	        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrFlag);
	        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(dataAdapter);
	
	        // The starting position mirrors the listener's mapping, so an unchanged spinner
	        // resolves back to the incoming flag.
	        if ("".equals(originalFlag)) {
	        	spinner.setSelection(0);
	        }
	        else if ("F".equals(originalFlag)) {
	        	spinner.setSelection(1);
	        }
	        else if ("T".equals(originalFlag)) {
	        	spinner.setSelection(2);
	        }
	        else if ("Q".equals(originalFlag)) {
	        	spinner.setSelection(3);
	        }
	        else if ("Z".equals(originalFlag)) {
	        	spinner.setSelection(4);
	        }
	        else if ("R".equals(originalFlag)) {
	        	spinner.setSelection(5);
	        }
	        else if ("H".equals(originalFlag)) {
	        	spinner.setSelection(6);
	        }
	        
	        item.setVisible(true);
		}
        
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// The toolbar's up arrow goes through onBackPressed, so the discard confirmation applies
		// there too.
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
