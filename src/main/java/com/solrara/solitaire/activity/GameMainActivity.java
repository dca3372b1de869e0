/*
 * Main menu screen for five solitaire variants, shown full screen. It offers fifteen clickable
 * controls: a play button, a high-record button and a help panel for each variant. Every click
 * follows the same flow. A callback is built once per control and registered with the AdsManager
 * singleton, and a progress dialog is shown. A background thread then waits five seconds and asks
 * AdsManager, on the UI thread, to show an ad. When the ad closes, the callback opens the chosen
 * screen and messages the handler, which dismisses the dialog; a failed load only dismisses it.
 * onResume requests an interstitial every time the menu returns to the front, and Back asks for
 * confirmation before finishing.
 */
package com.solrara.solitaire.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solrara.solitaire.R;
import com.solrara.solitaire.util.AdsCallback;
import com.solrara.solitaire.util.AdsManager;

/**
 * 主程序页面。
 * 
 */
public final class GameMainActivity extends Activity {
	private static final int MAIN_ACTIVITY_MOTION_SIZE = -500;

	/**
	 * Play buttons for the five variants. They stay null until initialComponent runs, and
	 * initialListener dereferences them, so it must run afterwards.
	 */
	private ImageButton spiderGameImageButton;
	private ImageButton pyramidGameImageButton;
	private ImageButton triPeaksGameImageButton;
	private ImageButton klondikeGameImageButton;
	private ImageButton freecellGameImageButton;

	/**
	 * High-record buttons. They are found in initialComponent and wired in initialListener in the
	 * same way as the play buttons.
	 */
	private ImageButton spiderHighRecordImageButton;
	private ImageButton pyramidHighRecordImageButton;
	private ImageButton tripeaksHighRecordImageButton;
	private ImageButton klondikeHighRecordImageButton;
	private ImageButton freecellHighRecordImageButton;

	/**
	 * Help entries are whole LinearLayouts rather than buttons; any View accepts a click listener,
	 * so a tap anywhere on the panel counts.
	 */
	private LinearLayout spiderHelpLinearLayout;
	private LinearLayout pyramidHelpLinearLayout;
	private LinearLayout tripeaksHelpLinearLayout;
	private LinearLayout klondikeHelpLinearLayout;
	private LinearLayout freecellHelpLinearLayout;

	private int motionX;

	/**
	 * Callbacks cached per control. Each is null until its control is first clicked, then built
	 * once and reused on every later click. As anonymous inner classes they keep a reference to
	 * this activity.
	 */
	private AdsCallback adsCallbacksSpiderGame = null;
	private AdsCallback adsCallbacksPyramidGame = null;
	private AdsCallback adsCallbacksTriPeakGame = null;
	private AdsCallback adsCallbacksKlondikeGame = null;
	private AdsCallback adsCallbacksFreeCellGame = null;

	/**
	 * Callbacks for the high-record buttons, created lazily on first click like the play-button
	 * callbacks.
	 */
	private AdsCallback adsCallbacksSpiderHigh = null;
	private AdsCallback adsCallbacksPyramidHigh = null;
	private AdsCallback adsCallbacksTriPeakHigh = null;
	private AdsCallback adsCallbacksKlondikeHigh = null;
	private AdsCallback adsCallbacksFreeCellHigh = null;

	/**
	 * Callbacks for the help panels, created lazily on first click like the others.
	 */
	private AdsCallback adsCallbacksSpiderHelp = null;
	private AdsCallback adsCallbacksPyramidHelp = null;
	private AdsCallback adsCallbacksTriPeakHelp = null;
	private AdsCallback adsCallbacksKlondikeHelp = null;
	private AdsCallback adsCallbacksFreeCellHelp = null;

	/**
	 * The most recently shown wait dialog. Each startDialog call overwrites it, and the handler
	 * dismisses whatever this field holds when a message arrives.
	 */
	private ProgressDialog pDialog = null;

	/**
	 * Created as a field, so it is constructed on the main thread and bound to the main looper;
	 * handleMessage therefore runs on the UI thread, where dismissing a dialog is allowed. The
	 * message contents are ignored: any message dismisses the dialog. The null check covers a
	 * message arriving before any dialog exists.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pDialog != null)
				pDialog.dismiss();
		}
	};

	/**
	 * The call order matters: window features must be requested before the content view is set,
	 * views can only be found after the layout is set, and listeners need the found views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialWindows();
		initialComponent();
		initialListener();
	}

	/**
	 * Shows an indeterminate wait dialog (true) that cannot be cancelled (false), so Back cannot
	 * dismiss it. It closes only when the handler receives a message from a registered callback. A
	 * new thread is started on each click; each one waits 5000 ms and then triggers the ad.
	 */
	private void startDialog() {
		pDialog = ProgressDialog.show(this, getString(R.string.wait_title),
				getString(R.string.wait_content), true, false);

		new Thread(new Runnable() {
			public void run() {
				try {
					// If the sleep is interrupted, the stack trace is printed and the ad request
					// still goes ahead at once, just earlier than five seconds.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The ad call must happen on the main thread, so it is posted back from the worker
				// thread rather than run in place.
				runOnUiThread(new Runnable() {

					public void run() {

						// After this, dismissing the dialog depends on AdsManager invoking
						// onCloseAds or onAdsLoadFailed on the callback registered just before
						// startDialog.
						AdsManager.getInstance().showAdsSmart(
								GameMainActivity.this);

					}
				});
			}
		}).start();
	}

	/**
	 * 初始化窗口与布局。
	 */
	private void initialWindows() {
		// 设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Passing the same constant as both value and mask changes only the fullscreen bit and
		// leaves the other window flags as they were.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Any exception while inflating the layout is logged and swallowed, so onCreate continues
		// into initialComponent either way.
		try {
			setContentView(R.layout.activity_main);
		} catch (Exception e) {
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Runs on first display and on every return to this screen, such as after Back from a game,
	 * help or record screen. Each time, it asks AdsManager to request an interstitial, passing
	 * this activity for both the first and second arguments and null for the third.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AdsManager.getInstance().requestAdsInterstitial(this, this, null);
	}

	/**
	 * 初始化控件。
	 */
	private void initialComponent() {
		motionX = 0;
		// The casts assume these layout ids refer to ImageButtons; a different view type would
		// throw ClassCastException here, and a missing id yields null.
		spiderGameImageButton = (ImageButton) findViewById(R.id.btn_spider_game);
		pyramidGameImageButton = (ImageButton) findViewById(R.id.btn_pyramid_game);
		triPeaksGameImageButton = (ImageButton) findViewById(R.id.btn_tripeaks_game);
		klondikeGameImageButton = (ImageButton) findViewById(R.id.btn_klondike_game);
		freecellGameImageButton = (ImageButton) findViewById(R.id.btn_freecell_game);

		spiderHighRecordImageButton = (ImageButton) findViewById(R.id.btn_spider_high_records);
		pyramidHighRecordImageButton = (ImageButton) findViewById(R.id.btn_pyramid_high_records);
		tripeaksHighRecordImageButton = (ImageButton) findViewById(R.id.btn_tripeaks_high_records);
		klondikeHighRecordImageButton = (ImageButton) findViewById(R.id.btn_klondike_high_records);
		freecellHighRecordImageButton = (ImageButton) findViewById(R.id.btn_freecell_high_records);

		// The help panels are looked up as LinearLayouts, so the layout must declare these ids on
		// LinearLayout elements.
		spiderHelpLinearLayout = (LinearLayout) findViewById(R.id.ll_help_spider);
		pyramidHelpLinearLayout = (LinearLayout) findViewById(R.id.ll_help_pyramid);
		tripeaksHelpLinearLayout = (LinearLayout) findViewById(R.id.ll_help_tripeaks);
		klondikeHelpLinearLayout = (LinearLayout) findViewById(R.id.ll_help_klondike);
		freecellHelpLinearLayout = (LinearLayout) findViewById(R.id.ll_help_freecell);
	}

	/**
	 * Opens the chosen screen on top of this one. The menu stays on the back stack, so returning
	 * from it calls onResume again. Every click method below follows this same pattern with a
	 * different target activity.
	 */
	private void SpiderGameClick() {
		Intent intent = new Intent(GameMainActivity.this,
				SpiderGameActivity.class);
		startActivity(intent);
	}

	private void TriPeakGameClick() {
		Intent intent = new Intent(GameMainActivity.this,
				TripeaksGameActivity.class);
		startActivity(intent);
	}

	private void PyramidGameClick() {
		Intent intent = new Intent(GameMainActivity.this,
				PyramidGameActivity.class);
		startActivity(intent);
	}

	private void KlondikeGameClick() {
		Intent intent = new Intent(GameMainActivity.this,
				KlondikeGameActivity.class);
		startActivity(intent);
	}

	private void FreecellGameClick() {
		Intent intent = new Intent(GameMainActivity.this,
				FreecellGameActivity.class);
		startActivity(intent);
	}

	/**
	 * High-record screens are opened the same way, and only from a callback's onCloseAds.
	 */
	private void SpiderHighClick() {
		Intent intent = new Intent(GameMainActivity.this,
				SpiderGameHighRecordActivity.class);
		startActivity(intent);
	}

	private void PyramidHighClick() {
		Intent intent = new Intent(GameMainActivity.this,
				PyramidGameHighRecordActivity.class);
		startActivity(intent);
	}

	private void TriPeakHighClick() {
		Intent intent = new Intent(GameMainActivity.this,
				TripeaksGameHighRecordActivity.class);
		startActivity(intent);
	}

	private void KlondikeHighClick() {
		Intent intent = new Intent(GameMainActivity.this,
				KlondikeGameHighRecordActivity.class);
		startActivity(intent);
	}

	private void FreeCellHighClick() {
		Intent intent = new Intent(GameMainActivity.this,
				FreecellGameHighRecordActivity.class);
		startActivity(intent);
	}

	/**
	 * Help screens are also reached only after an ad closes, through the matching help-panel
	 * callback.
	 */
	private void SpiderHelpClick() {
		Intent intent = new Intent(GameMainActivity.this,
				SpiderGameHelpActivity.class);
		startActivity(intent);
	}

	private void PyramidHelpClick() {
		Intent intent = new Intent(GameMainActivity.this,
				PyramidGameHelpActivity.class);
		startActivity(intent);
	}

	private void TriPeakHelpClick() {
		Intent intent = new Intent(GameMainActivity.this,
				TripeaksGameHelpActivity.class);
		startActivity(intent);
	}

	private void KlondikeHelpClick() {
		Intent intent = new Intent(GameMainActivity.this,
				KlondikeGameHelpActivity.class);
		startActivity(intent);
	}

	private void FreeCellHelpClick() {
		Intent intent = new Intent(GameMainActivity.this,
				FreecellGameHelpActivity.class);
		startActivity(intent);
	}

	/**
	 * 初始化监听器。
	 */
	private void initialListener() {
		// Flow shared by all fifteen listeners. On first click the callback is created and stored
		// in its field; on every click it is registered again and the wait dialog is shown.
		// Registration comes before startDialog so the callback is in place before showAdsSmart
		// runs five seconds later.
		spiderGameImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (adsCallbacksSpiderGame == null) {
					adsCallbacksSpiderGame = new AdsCallback() {
						@Override
						public void onOpenAds() {
						}

						@Override
						public void onCloseAds() {
							// Ad closed: the target screen is started first, then the dialog is
							// dismissed through the handler. The message code 0 carries no
							// meaning, because handleMessage ignores it.
							Log.d("AdsManager", "onCloseAds: clickPlay =========");
							SpiderGameClick();
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadFailed() {
							// Load failure only dismisses the dialog; the game is not opened, so
							// the user stays on the menu and must tap again.
							Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadDone() {
						}
					};
				}
				AdsManager.getInstance().registerAdsCallBack(adsCallbacksSpiderGame);
				startDialog();
			}
		});
		// Same flow as the Spider button, ending in TriPeakGameClick. It is wired before the
		// Pyramid button, but listener order has no effect.
		triPeaksGameImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (adsCallbacksTriPeakGame == null) {
					adsCallbacksTriPeakGame = new AdsCallback() {
						@Override
						public void onOpenAds() {
						}

						@Override
						public void onCloseAds() {
							Log.d("AdsManager", "onCloseAds: clickPlay =========");
							TriPeakGameClick();
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadFailed() {
							Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadDone() {
						}
					};
				}
				AdsManager.getInstance().registerAdsCallBack(adsCallbacksTriPeakGame);
				startDialog();
			}
		});
		// Same flow, opening the Pyramid game after the ad closes.
		pyramidGameImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (adsCallbacksPyramidGame == null) {
					adsCallbacksPyramidGame = new AdsCallback() {
						@Override
						public void onOpenAds() {
						}

						@Override
						public void onCloseAds() {
							Log.d("AdsManager", "onCloseAds: clickPlay =========");
							PyramidGameClick();
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadFailed() {
							Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadDone() {
						}
					};
				}
				AdsManager.getInstance().registerAdsCallBack(adsCallbacksPyramidGame);
				startDialog();
			}
		});
		// Same flow, opening the Klondike game after the ad closes.
		klondikeGameImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (adsCallbacksKlondikeGame == null) {
					adsCallbacksKlondikeGame = new AdsCallback() {
						@Override
						public void onOpenAds() {
						}

						@Override
						public void onCloseAds() {
							Log.d("AdsManager", "onCloseAds: clickPlay =========");
							KlondikeGameClick();
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadFailed() {
							Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadDone() {
						}
					};
				}
				AdsManager.getInstance().registerAdsCallBack(adsCallbacksKlondikeGame);
				startDialog();
			}
		});
		// Same flow, opening the FreeCell game after the ad closes.
		freecellGameImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (adsCallbacksFreeCellGame == null) {
					adsCallbacksFreeCellGame = new AdsCallback() {
						@Override
						public void onOpenAds() {
						}

						@Override
						public void onCloseAds() {
							Log.d("AdsManager", "onCloseAds: clickPlay =========");
							FreecellGameClick();
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadFailed() {
							Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadDone() {
						}
					};
				}
				AdsManager.getInstance().registerAdsCallBack(adsCallbacksFreeCellGame);
				startDialog();
			}
		});

		// High-record buttons reuse the play-button flow, but their callbacks open the record
		// screens instead of a game.
		spiderHighRecordImageButton
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (adsCallbacksSpiderHigh == null) {
							adsCallbacksSpiderHigh = new AdsCallback() {
								@Override
								public void onOpenAds() {
								}

								@Override
								public void onCloseAds() {
									Log.d("AdsManager", "onCloseAds: clickPlay =========");
									SpiderHighClick();
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onAdsLoadFailed() {
									Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onAdsLoadDone() {
								}
							};
						}
						AdsManager.getInstance().registerAdsCallBack(adsCallbacksSpiderHigh);
						startDialog();
					}
				});
		// Same flow, opening the Pyramid records after the ad closes.
		pyramidHighRecordImageButton
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (adsCallbacksPyramidHigh == null) {
							adsCallbacksPyramidHigh = new AdsCallback() {
								@Override
								public void onOpenAds() {
								}

								@Override
								public void onCloseAds() {
									Log.d("AdsManager", "onCloseAds: clickPlay =========");
									PyramidHighClick();
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onAdsLoadFailed() {
									Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onAdsLoadDone() {
								}
							};
						}
						AdsManager.getInstance().registerAdsCallBack(adsCallbacksPyramidHigh);
						startDialog();
					}
				});
		// Same flow, opening the TriPeaks records after the ad closes.
		tripeaksHighRecordImageButton
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (adsCallbacksTriPeakHigh == null) {
							adsCallbacksTriPeakHigh = new AdsCallback() {
								@Override
								public void onOpenAds() {
								}

								@Override
								public void onCloseAds() {
									Log.d("AdsManager", "onCloseAds: clickPlay =========");
									TriPeakHighClick();
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onAdsLoadFailed() {
									Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onAdsLoadDone() {
								}
							};
						}
						AdsManager.getInstance().registerAdsCallBack(adsCallbacksTriPeakHigh);
						startDialog();
					}
				});
		// Same flow, opening the Klondike records after the ad closes.
		klondikeHighRecordImageButton
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (adsCallbacksKlondikeHigh == null) {
							adsCallbacksKlondikeHigh = new AdsCallback() {
								@Override
								public void onOpenAds() {
								}

								@Override
								public void onCloseAds() {
									Log.d("AdsManager", "onCloseAds: clickPlay =========");
									KlondikeHighClick();
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onAdsLoadFailed() {
									Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onAdsLoadDone() {
								}
							};
						}
						AdsManager.getInstance().registerAdsCallBack(adsCallbacksKlondikeHigh);
						startDialog();
					}
				});
		// Same flow, opening the FreeCell records after the ad closes.
		freecellHighRecordImageButton
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (adsCallbacksFreeCellHigh == null) {
							adsCallbacksFreeCellHigh = new AdsCallback() {
								@Override
								public void onOpenAds() {
								}

								@Override
								public void onCloseAds() {
									Log.d("AdsManager", "onCloseAds: clickPlay =========");
									FreeCellHighClick();
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onAdsLoadFailed() {
									Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
									handler.sendEmptyMessage(0);
								}

								@Override
								public void onAdsLoadDone() {
								}
							};
						}
						AdsManager.getInstance().registerAdsCallBack(adsCallbacksFreeCellHigh);
						startDialog();
					}
				});

		// Help panels use the identical flow; their callbacks open the help screens.
		spiderHelpLinearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (adsCallbacksSpiderHelp == null) {
					adsCallbacksSpiderHelp = new AdsCallback() {
						@Override
						public void onOpenAds() {
						}

						@Override
						public void onCloseAds() {
							Log.d("AdsManager", "onCloseAds: clickPlay =========");
							SpiderHelpClick();
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadFailed() {
							Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadDone() {
						}
					};
				}
				AdsManager.getInstance().registerAdsCallBack(adsCallbacksSpiderHelp);
				startDialog();
			}
		});
		// Same flow, opening the Pyramid help after the ad closes.
		pyramidHelpLinearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (adsCallbacksPyramidHelp == null) {
					adsCallbacksPyramidHelp = new AdsCallback() {
						@Override
						public void onOpenAds() {
						}

						@Override
						public void onCloseAds() {
							Log.d("AdsManager", "onCloseAds: clickPlay =========");
							PyramidHelpClick();
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadFailed() {
							Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadDone() {
						}
					};
				}
				AdsManager.getInstance().registerAdsCallBack(adsCallbacksPyramidHelp);
				startDialog();
			}
		});
		// Same flow, opening the TriPeaks help after the ad closes.
		tripeaksHelpLinearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (adsCallbacksTriPeakHelp == null) {
					adsCallbacksTriPeakHelp = new AdsCallback() {
						@Override
						public void onOpenAds() {
						}

						@Override
						public void onCloseAds() {
							Log.d("AdsManager", "onCloseAds: clickPlay =========");
							TriPeakHelpClick();
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadFailed() {
							Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadDone() {
						}
					};
				}
				AdsManager.getInstance().registerAdsCallBack(adsCallbacksTriPeakHelp);
				startDialog();
			}
		});
		// Same flow, opening the Klondike help after the ad closes.
		klondikeHelpLinearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (adsCallbacksKlondikeHelp == null) {
					adsCallbacksKlondikeHelp = new AdsCallback() {
						@Override
						public void onOpenAds() {
						}

						@Override
						public void onCloseAds() {
							Log.d("AdsManager", "onCloseAds: clickPlay =========");
							KlondikeHelpClick();
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadFailed() {
							Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadDone() {
						}
					};
				}
				AdsManager.getInstance().registerAdsCallBack(adsCallbacksKlondikeHelp);
				startDialog();
			}
		});
		// Same flow, opening the FreeCell help after the ad closes.
		freecellHelpLinearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (adsCallbacksFreeCellHelp == null) {
					adsCallbacksFreeCellHelp = new AdsCallback() {
						@Override
						public void onOpenAds() {
						}

						@Override
						public void onCloseAds() {
							Log.d("AdsManager", "onCloseAds: clickPlay =========");
							FreeCellHelpClick();
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadFailed() {
							Log.d("AdsManager", "onAdsLoadFailed: clickPlay =========");
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onAdsLoadDone() {
						}
					};
				}
				AdsManager.getInstance().registerAdsCallBack(adsCallbacksFreeCellHelp);
				startDialog();
			}
		});

	}

	/**
	 * Intercepts Back to ask before leaving. The dialog cannot be cancelled, so the user must
	 * choose a button. The confirm button finishes the activity; the cancel button has a null
	 * listener and only closes the dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(GameMainActivity.this).setCancelable(false)
					.setMessage(getString(R.string.exit_game_ask))
					.setPositiveButton(getString(R.string.certain),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton(getString(R.string.cancel), null).show();
			// Returning true consumes the key, so the default Back action, which would finish the
			// activity, does not run.
			return true;
		} else {
			// All other keys keep their default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
}
