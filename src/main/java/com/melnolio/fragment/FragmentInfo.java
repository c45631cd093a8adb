/*
 * Info screen that lists six actions and runs the one tapped: a code-linking prompt, the review
 * link, feedback dialogs, FragmentWebview and a PDF link. While shown it hides several activity
 * views and disables the drawer, recording their prior visibility in shared BMACUtils flags;
 * onPause shows the menu button again and re-enables the drawer. Feedback and linking requests go
 * out through AsyncHttpsRequest and come back in completeTask, dispatched by request code. The
 * static isGoingToWebView flag is set before leaving for another screen and cleared in onResume,
 * and it tells onPause whether to adjust the action layout.
 */
package com.melnolio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melnolio.MainActivity;
import com.melnolio.R;
import com.melnolio.adapter.InfoAdapter;
import com.melnolio.networkhandler.AsyncHttpsRequest;
import com.melnolio.networkhandler.CompleteTaskListner;
import com.melnolio.utils.BMACUtils;
import com.melnolio.utils.MapTypeListener;
import com.melnolio.utils.PDFUtil;
import com.melnolio.utils.PrefHandler;
import com.melnolio.utils.RecordOrWalking;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the CompleteTaskListner for its own network requests; the MapTypeListener callbacks are
 * implemented as no-ops.
 */
public class FragmentInfo extends Fragment implements CompleteTaskListner, MapTypeListener {

    private ArrayList<String> listInfo;
    private ListView lvDrawer;
    private InfoAdapter adapter;
    /**
     * Request code for the code-linking call; it must differ from 0, which completeTask treats as
     * the contact-form reply.
     */
    private final int SENDING_EVENTS_RESPONSE_CODE = 1;
    private ImageView btnRoute, btnMenu;
    /**
     * Activity cached in onAttach; showSamenDialog and sendCode use it instead of getActivity().
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        // Clearing the flag here means that after a return from the review link or
        // FragmentWebview, the next onPause handles the action layout normally.
        BMACUtils.isGoingToWebView = false;
        BMACUtils.FRAGMENT_STATE = BMACUtils.STATE_INFO;
        super.onResume();
        // The drawer is disabled only while this screen is resumed; onPause re-enables it.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setDrawerLayoutEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info, container,
                false);
        // Created before any dialog can open, since perforDialogTask, makeCallApiContact and
        // sendCode all read preferences through it.
        pref = new PrefHandler(getActivity());
        hideView(rootView);
        // For each of three activity overlays, record in a BMACUtils flag whether it was visible,
        // then hide it; the flag is false when the overlay was already hidden.
        LinearLayout layoutGroupMessage = (LinearLayout) getActivity().findViewById(R.id.topDown);
        if (layoutGroupMessage.getVisibility() == View.VISIBLE) {
            BMACUtils.isGroupRoutesPopupMustBeVisible = true;
            layoutGroupMessage.setVisibility(View.GONE);
        } else {
            BMACUtils.isGroupRoutesPopupMustBeVisible = false;
        }
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.topDownDetail);
        if (layout.getVisibility() == View.VISIBLE) {
            BMACUtils.isRoutePopupMustBeVisible = true;
            layout.setVisibility(View.GONE);
        } else {
            BMACUtils.isRoutePopupMustBeVisible = false;
        }
        View relMelnolio = getActivity().findViewById(R.id.popup_melnolio_button_description);
        if (relMelnolio.getVisibility() == View.VISIBLE) {
            BMACUtils.isMelnolioButtonMustBeVisible = true;
            relMelnolio.setVisibility(View.GONE);
        } else {
            BMACUtils.isMelnolioButtonMustBeVisible = false;
        }
        lvDrawer = (ListView) rootView.findViewById(R.id.lvInfo);
        // prepareList must run before setAdapter because it creates the adapter, and the item
        // order it builds is the position order itemclick switches on.
        prepareList();
        lvDrawer.setAdapter(adapter);
        lvDrawer.setOnItemClickListener(itemclick);
        return rootView;
    }

    private PrefHandler pref;
    private EditText edtEmail, edtMsg;
    /**
     * Last values read from a feedback dialog; makeCallApiContact sends these fields, so they must
     * be set before it is called.
     */
    private String strEmail = "", strMsg = "";

    /**
     * Wires the email and message layout shared by the complaint, question and partner dialogs:
     * prefills the saved email and attaches the cancel and send handlers.
     */
    private void perforDialogTask(final Dialog dialog) {
        edtEmail = (EditText) dialog.findViewById(R.id.edtEmail);
        // Only a non-empty stored email is prefilled; otherwise the field stays as the layout
        // defines it.
        if (!pref.getEmail().equals("")) {
            edtEmail.setText(pref.getEmail());
        }
        edtMsg = (EditText) dialog.findViewById(R.id.edtMsg);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnSend).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The email is validated first; an invalid one stops here with a toast, and
                // nothing is saved.
                strEmail = edtEmail.getText().toString();
                if (!BMACUtils.isValidEmail(strEmail)) {
                    Toast.makeText(getActivity(), "Enter a valid email address!",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                strMsg = edtMsg.getText().toString().trim();
                // The email is saved even if the message then turns out empty, so it is prefilled
                // next time.
                pref.setEmail(strEmail);
                // The message was trimmed, so whitespace-only input counts as empty and nothing is
                // sent.
                if (strEmail.equals("") || strMsg.equals("")) {
                    Toast.makeText(getActivity(), "Enter email and message",
                            Toast.LENGTH_LONG).show();
                } else {
                    makeCallApiContact();
                }
            }
        });
    }

    /**
     * Top-level feedback chooser: the review link, the complaint dialog, the question dialog, or
     * cancel. It uses a local Dialog rather than the shared field, so completeTask never dismisses
     * it.
     */
    private void showDialogPeon() {

        final Dialog dialog = new Dialog(getActivity());
        // Animation, no-title and transparent background are set before setContentView, since
        // requestWindowFeature must come before the content is set.
        dialog.getWindow().getAttributes().windowAnimations = R.style.AnimDialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_peon);
        dialog.show();
        dialog.findViewById(R.id.tvHappy).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // Set before leaving so that onPause skips the action-layout change; it is
                    // cleared again if no app can open the link.
                    BMACUtils.isGoingToWebView = true;
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.review))));
                } catch (ActivityNotFoundException anfe) {
                    BMACUtils.isGoingToWebView = false;
                }
            }
        });
        dialog.findViewById(R.id.tvUnHappy).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDialogUnhappy();
            }
        });
        dialog.findViewById(R.id.tvQuestion).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDialogQuestion();
            }
        });
        dialog.findViewById(R.id.tvCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Latest complaint, question or partner dialog; each new one replaces it, and completeTask
     * dismisses it after a successful contact reply.
     */
    private Dialog dialog;

    /**
     * Complaint form; it shares its field wiring with the question and partner forms through
     * perforDialogTask.
     */
    private void showDialogUnhappy() {
        dialog = new Dialog(getActivity());
        dialog.getWindow().getAttributes().windowAnimations = R.style.AnimDialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_complaint);
        dialog.show();
        perforDialogTask(dialog);
    }

    private void showDialogQuestion() {
        dialog = new Dialog(getActivity());
        dialog.getWindow().getAttributes().windowAnimations = R.style.AnimDialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_question_feedback);
        dialog.show();
        perforDialogTask(dialog);
    }

    /**
     * Same flow as showDialogUnhappy with the dialog_interested layout; opened from list position
     * 3.
     */
    private void showDialogPartener() {
        dialog = new Dialog(getActivity());
        dialog.getWindow().getAttributes().windowAnimations = R.style.AnimDialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_interested);
        dialog.show();
        perforDialogTask(dialog);
    }

    /**
     * Call on contact api
     */
    private void makeCallApiContact() {
        // Sends the app secret, device id, email and message as form pairs; request code 0 routes
        // the reply to the first case of completeTask.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(BMACUtils.CONST_APP_SECRET,
                BMACUtils.VAL_APP_SECRET));
        nameValuePairs.add(new BasicNameValuePair(BMACUtils.CONST_DEVICE_ID, pref.getDeviceId()));
        nameValuePairs.add(new BasicNameValuePair(BMACUtils.CONST_EMAIL, strEmail));
        nameValuePairs.add(new BasicNameValuePair(BMACUtils.CONST_MESSAGE, strMsg));

        new AsyncHttpsRequest(BMACUtils.MSG_CONTACT, getActivity(),
                nameValuePairs, this, 0)
                .execute("https://app.trailhost.example/apiContact.php?act=contactsupport");
    }

    /**
     * Positions match the order in which prepareList adds entries; reordering one without the
     * other sends taps to the wrong action.
     */
    AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long arg3) {
            // Positions outside 0 to 5 match no case and do nothing.
            switch (position) {
                case 0:
                    showSamenDialog();
                    break;
                case 1:
                    try {
                        // Same review-link launch as the chooser's first option; the flag is reset
                        // if no app can handle the URI.
                        BMACUtils.isGoingToWebView = true;
                        getActivity()
                                .startActivity(
                                        new Intent(Intent.ACTION_VIEW, Uri
                                                .parse(getString(R.string.review))));
                    } catch (ActivityNotFoundException anfe) {
                        BMACUtils.isGoingToWebView = false;
                    }
                    break;
                case 2:
                    showDialogPeon();
                    break;
                case 3:
                    showDialogPartener();
                    break;
                case 4:
                    // Opens FragmentWebview as an activity; the flag keeps onPause from touching
                    // the action layout on the way out.
                    BMACUtils.isGoingToWebView = true;
                    getActivity().startActivity(
                            new Intent(getActivity(), FragmentWebview.class));
                    break;
                case 5:
                    PDFUtil.showPDFUrl(getActivity(), getActivity().getString(R.string.app_instruction_link));
                    break;
            }
        }
    };

    /**
     * Prompts for a code in a plain EditText. The positive button sends whatever was typed, even
     * empty, and either button closes the dialog.
     */
    private void showSamenDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

        alert.setTitle(R.string.samen_title);

// Set an EditText view to get user input
        final EditText input = new EditText(mActivity);
        alert.setView(input);

        alert.setPositiveButton(R.string.koppelen, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable code = input.getText();
                sendCode(code.toString());
            }
        });

        alert.setNegativeButton(R.string.terug, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();
    }


    /**
     * Posts the code with the app secret and device id under SENDING_EVENTS_RESPONSE_CODE; without
     * a connection it returns silently, with no request and no message.
     */
    private void sendCode(String code) {
        if (AsyncHttpsRequest.hasConnection(mActivity)) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(BMACUtils.CONST_APP_SECRET,
                    BMACUtils.VAL_APP_SECRET));
            nameValuePairs.add(new BasicNameValuePair(BMACUtils.CONST_DEVICE_ID, pref.getDeviceId()));
            nameValuePairs.add(new BasicNameValuePair(BMACUtils.CONST_CODE, code));
            new AsyncHttpsRequest("Sending code", mActivity, nameValuePairs,
                    this, SENDING_EVENTS_RESPONSE_CODE)
                    .execute("https://app.trailhost.example/apiLink.php?act=link");
        }
    }

    /**
     * Looks up and hides the activity's route and menu buttons and keeps references to them;
     * onPause makes the menu button visible again.
     */
    private void hideView(View v) {
        btnRoute = (ImageView) getActivity().findViewById(R.id.btnRoute);
        btnRoute.setVisibility(View.GONE);
        btnMenu = (ImageView) getActivity().findViewById(R.id.btnMenu);
        btnMenu.setVisibility(View.GONE);
    }

    /**
     * Unless the user is leaving for a link or FragmentWebview, hides the action layout if this
     * fragment is still in content_frame and shows it otherwise. The drawer and menu button are
     * restored in every case.
     */
    @Override
    public void onPause() {
        if (!BMACUtils.isGoingToWebView && getActivity() != null) {
            if (getActivity() != null) {
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(
                        R.id.content_frame);
                // If this fragment still occupies content_frame, the action layout stays hidden;
                // otherwise another screen has taken over and it is shown.
                if (fragment instanceof FragmentInfo) {
                    getActivity().findViewById(R.id.layoutAction).setVisibility(View.GONE);
                } else {
                    getActivity().findViewById(R.id.layoutAction).setVisibility(View.VISIBLE);
                }
            }
        }
        ((MainActivity) getActivity()).setDrawerLayoutEnabled(true);
        getActivity().findViewById(R.id.btnMenu).setVisibility(View.VISIBLE);
        super.onPause();
    }

    /**
     * Six labels in fixed order; their indices 0 to 5 are the cases in itemclick.
     */
    private void prepareList() {
        listInfo = new ArrayList<String>();
        listInfo.add(getString(R.string.samen));
        listInfo.add(getString(R.string.sterren));
        listInfo.add(getString(R.string.vraag));
        listInfo.add(getString(R.string.partner));
        listInfo.add(getString(R.string.privacy));
        listInfo.add(getString(R.string.app_instruction));
        adapter = new InfoAdapter(getActivity(), listInfo);
    }

    @Override
    public void setupScreenWhenAsyncNotComplete() {
    }

    /**
     * Dispatches replies by request code, ignoring a null result. For code 0, a response of ok
     * closes the shared feedback dialog and shows the sent message; any other value shows nothing.
     * A missing response key throws JSONException, which is caught and logged.
     */
    @Override
    public void completeTask(String result, int requestCode) {

        if (result != null) {
            switch (requestCode) {
                case 0:
                    try {
                        JSONObject obj = new JSONObject(result);
                        String res = obj.getString("response");
                        if (res.equals("ok")) {
                            // isShowing covers the user having closed the form while the request
                            // ran.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            BMACUtils.displayDialogOk(getActivity(), "Melnolio",
                                    getString(R.string.message_sent));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SENDING_EVENTS_RESPONSE_CODE:
                    parseSendingEventsResponse(result);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void completeTaskFile(String result, int requestCode, String fileName) {
    }

    @Override
    public void onDialogInfoDismissed() {
    }

    /**
     * Parse service response of send code.
     *
     * @param result response.
     */
    private void parseSendingEventsResponse(String result) {
        // On ok, a fixed confirmation is shown. Otherwise the error field is shown, which
        // optString turns into an empty string when absent. Unparseable JSON is only logged.
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optString("response").equals("ok")) {
                BMACUtils.displayDialogOk(getActivity(), "Melnolio",
                        "Melnolio is nu gekoppeld met Samen Gezond.");
            } else {
                String error = jsonObject.optString("error");
                BMACUtils.displayDialogOk(getActivity(), "Melnolio", error);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void mapTypeChange() {
    }

    @Override
    public void onDialogEarnDismissed(String routeCode, RecordOrWalking recordOrWalking) {

    }
}
