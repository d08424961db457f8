/*
 * Runs the settings screen: it wires buttons for rating, sharing and emailing feedback, lets the
 * user switch between vertical and horizontal reading mode, and offers two in-app products, pro
 * version and ad removal. Settings are read and written through the config model from ModelUtil,
 * and its rows also record what is owned. A purchase saves a row keyed by the config name, and
 * onCreate checks those rows to decide which purchase buttons get listeners. The two show flags
 * carry that state between onCreate, the purchase and consume callbacks, and setIapVisible, which
 * must be called after any flag change to update the layout.
 */
package com.solvador.toomics.lezhin.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvador.toomics.lezhin.MangaApplication;
import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.config.AppConfig;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.iab.IabHelper;
import com.solvador.toomics.lezhin.iab.IabResult;
import com.solvador.toomics.lezhin.iab.Inventory;
import com.solvador.toomics.lezhin.iab.Purchase;
import com.solvador.toomics.lezhin.util.ModelUtil;

public class SettingActivity extends BaseActivity {
    /**
     * True while the pro product has no config row, so its purchase row may be shown. It is
     * cleared after a successful purchase and set again after a test consume, and setIapVisible
     * reads it.
     */
    private boolean isShowSubs = false;
    /**
     * Same role as isShowSubs, for the remove-ads product and its layout.
     */
    private boolean isShowRemove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate();
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback();
            }
        });


        // Consume controls exist only in test builds; in other builds the item keeps its layout
        // visibility and gets no listener.
        if (AppConfig.TEST_MODE) {
            findViewById(R.id.consume_item).setVisibility(View.VISIBLE);
            findViewById(R.id.consume).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    consume();
                }
            });
        }

        // Any saved value other than the vertical one falls through to horizontal. Both branches
        // go through changeReadingMode, which writes the value back, so the first visit stores
        // horizontal as an explicit row.
        if (ModelUtil.getConfigModel().getStringConfig("CONFIG_DO_NOT_SHOW_TIP").equals
                ("READING_MODE_VERTICAL")) {
            // Arguments are (image to dim, image to highlight, mode): for vertical the horizontal
            // view is dimmed and the vertical view highlighted.
            changeReadingMode((ImageView) findViewById(R.id.swipe_horizontal), (ImageView) findViewById(R.id
                    .swipe_vertical), true);
        } else {
            changeReadingMode((ImageView) findViewById(R.id.swipe_vertical), (ImageView) findViewById(R.id
                    .swipe_horizontal), false);
        }

        findViewById(R.id.swipe_vertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeReadingMode((ImageView) findViewById(R.id.swipe_horizontal), (ImageView) findViewById(R.id
                        .swipe_vertical), true);
            }
        });

        findViewById(R.id.swipe_horizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeReadingMode((ImageView) findViewById(R.id.swipe_vertical), (ImageView) findViewById(R.id
                        .swipe_horizontal), false);
            }
        });

        // A missing row means the product is not owned. When it is owned, the button gets no
        // listener and the flag stays false, so setIapVisible hides its layout.
        if (ModelUtil.getConfigModel().findOne("CONFIG_PRO_VERSION") == null) {
            isShowSubs = true;
            findViewById(R.id.subscription).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscription("com.solvador.toomics.lezhin.proversion", "CONFIG_PRO_VERSION");
                }
            });
        }

        if (ModelUtil.getConfigModel().findOne("CONFIG_REMOVE_ADS") == null) {
            isShowRemove = true;
            findViewById(R.id.remove_ads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscription("com.solvador.toomics.lezhin.removeads", "CONFIG_REMOVE_ADS");
                }
            });
        }

        // Called last so it sees both flags as set above.
        setIapVisible();
    }

    public void share() {
        // Shares a plain-text store web link built from this app's package name, sent as an
        // ACTION_SEND intent without a chooser.
        String app = "http://play.google.com/store/apps/details?id=" + this.getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, app);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void feedback() {
        // The message/rfc822 type limits the chooser to apps that handle email; if launching the
        // chooser throws ActivityNotFoundException, a short toast is shown instead.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_subject));
        i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.mail_content));
        try {
            startActivity(Intent.createChooser(i, getResources().getString(R.string.send_mail)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.send_mail_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void rate() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
        // opens it in its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            // If no app handles the market scheme, the same details page is opened as a web link
            // instead.
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" +
                    this.getPackageName())));
        }
    }

    private void subscription(final String productId, final String config) {
        try {
            // 10001 is the request code handed to the helper for this flow, and the listener runs
            // when the purchase completes. Any exception thrown while starting the flow is logged
            // and ends in the same failure toast as a failed result.
            mHelper.launchPurchaseFlow(this, productId, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    if (result.isFailure()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.purchase_failure), Toast
                                .LENGTH_LONG).show();
                    } else {
                        // The saved row stores the order id under the config key; its presence is
                        // what onCreate checks on later visits to treat the product as owned.
                        ModelUtil.getConfigModel().save(new Config(config, info.getOrderId()));
                        Toast.makeText(getApplicationContext(), getString(R.string.purchase_success), Toast
                                .LENGTH_LONG).show();
                        // Only the two known product ids clear a flag; any other id would still
                        // save its row but leave the layout unchanged.
                        switch (productId) {
                            case "com.solvador.toomics.lezhin.proversion" : isShowSubs = false; break;
                            case "com.solvador.toomics.lezhin.removeads" : isShowRemove = false; break;
                        }
                        setIapVisible();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.purchase_failure), Toast
                    .LENGTH_LONG).show();
        }

    }

    public void consume() {
        if (AppConfig.TEST_MODE) {
            try {
                // Test-only reset. For each product the inventory reports as owned, the local row
                // is deleted first and the purchase is then consumed, so it can be bought again.
                // The two products are handled independently, each with its own consume call and
                // callback.
                mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        if (inv.getPurchase("com.solvador.toomics.lezhin.proversion") != null) {
                            ModelUtil.getConfigModel().deleteConfig("CONFIG_PRO_VERSION");
                            try {
                                mHelper.consumeAsync(inv.getPurchase("com.solvador.toomics.lezhin.proversion"),
                                        new IabHelper.OnConsumeFinishedListener() {
                                            @Override
                                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                // The toast and flag change run whenever consume
                                                // finishes; result is not read here.
                                                Toast.makeText(getApplicationContext(), "consume success", Toast
                                                        .LENGTH_LONG).show();
                                                isShowSubs = true;
                                                setIapVisible();
                                            }
                                        });
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }
                        }
                        if (inv.getPurchase("com.solvador.toomics.lezhin.removeads") != null) {
                            ModelUtil.getConfigModel().deleteConfig("CONFIG_REMOVE_ADS");
                            try {
                                mHelper.consumeAsync(inv.getPurchase("com.solvador.toomics.lezhin.removeads"),
                                        new IabHelper.OnConsumeFinishedListener() {
                                            @Override
                                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                Toast.makeText(getApplicationContext(), "consume success", Toast
                                                        .LENGTH_LONG).show();
                                                isShowRemove = true;
                                                setIapVisible();
                                            }
                                        });
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    private void setIapVisible() {
        // If any lookup in this block throws NullPointerException, the remaining visibility
        // updates are skipped and the application's remote config initialization is started
        // instead.
        try {
            // With no row, purchases are treated as enabled. Otherwise Boolean.valueOf gives true
            // only for the text true in any letter case, so any other value hides both rows.
            Config config = ModelUtil.getConfigModel().findOne("CONFIG_IS_ENABLE_IAP");
            Boolean isEnableIap = config == null ? true : Boolean.valueOf(config.getValue());
            findViewById(R.id.subscription_layout).setVisibility(isEnableIap && isShowSubs ? View.VISIBLE :
                    View.GONE);
            findViewById(R.id.remove_ads_layout).setVisibility(isEnableIap && isShowRemove ? View.VISIBLE : View
                    .GONE);
            // The section title hides when purchases are disabled or neither product is offered.
            // Example: enabled, pro owned and ads not owned gives subscription GONE, remove ads
            // VISIBLE and title VISIBLE.
            findViewById(R.id.title_iab).setVisibility(!isEnableIap || (!isShowSubs && !isShowRemove) ?
                    View.GONE : View.VISIBLE);
        } catch (NullPointerException e) {
            ((MangaApplication) getApplication()).initRemoteConfig();
        }
    }

    private void changeReadingMode(ImageView oldConfigImg, ImageView newConfigImg, boolean isVertical) {
        // Persists the mode under CONFIG_DO_NOT_SHOW_TIP, the same key onCreate reads at startup.
        ModelUtil.getConfigModel().save(new Config("CONFIG_DO_NOT_SHOW_TIP", isVertical ?
                "READING_MODE_VERTICAL" : "READING_MODE_HORIZONTAL"));
        // Backgrounds are chosen by side: horizontal sits in the left segment and vertical in the
        // right. For isVertical true, the horizontal view gets the unselected left shape and the
        // vertical view the selected right shape; for false, the reverse.
        oldConfigImg.setBackground(getResources().getDrawable(isVertical ? R.drawable.setting_unselect_item_left :
                R.drawable.setting_unselect_item_right));
        newConfigImg.setBackground(getResources().getDrawable(!isVertical ? R.drawable.setting_select_item_left :
                R.drawable.setting_select_item_right));
        // Icons follow the same rule, so each view always shows its own mode's icon, in selected
        // or unselected form.
        oldConfigImg.setImageDrawable(getResources().getDrawable(isVertical ? R.drawable
                .img_swipe_horizontal_unselected : R.drawable.img_swipe_vertical_unselected));
        newConfigImg.setImageDrawable(getResources().getDrawable(!isVertical ?
                R.drawable.img_swipe_horizontal_selected : R.drawable.img_swipe_vertical_selected));
    }

    /**
     * Takes a View so it can serve as a click handler; it only finishes the activity.
     */
    public void close(View view) {
        finish();
    }
}
