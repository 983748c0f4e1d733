/*
 * Renders a conversation's messages into a table and sends new messages. The constructor finds the
 * table, the input field and the send button, clears the table and wires up the send click.
 * sendMessage stores nothing until setData has been given a conversation. setData rebuilds the
 * table from scratch, inflating an outgoing or incoming row layout per message depending on
 * whether the sender equals AppConstants.currentUser. sendMessage adds the text through the
 * conversation DAO, starts a sync, and calls setData again with the same conversation object to
 * redraw the table.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list.util;

import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.ConversationMessage;
import de.ixtebex.hoerimit.common.model.MsgIDs;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.dao.DBObjectNotFoundException;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

public class ConversationUtil {
    private BaseActivity context;
    private TableLayout conversation_messages_list;
    private View inc_conversation_message;
    private View out_conversation_message;
    private TextView timeSent;
    private TextView textSent;
    private LayoutInflater layoutInflater;
    private Conversation conversation;
    EditText conversationMessage;
    ImageButton btnSendMessage;


    public ConversationUtil(BaseActivity context, View aView, LayoutInflater layoutInflater) {
        this.context = context;

        conversation_messages_list = (TableLayout) aView.findViewById(R.id.conversation_rl);
        // Clears any rows already in the table, so it starts empty even before setData runs.
        conversation_messages_list.removeAllViews();
        this.layoutInflater = layoutInflater;

        conversationMessage = (EditText) aView.findViewById(R.id.conversation_message);
        conversationMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean b) {
                // Runs on focus gain only, so the field lets the focus go. The request is posted,
                // so it happens after the current focus change completes.
                if (b) view.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.requestFocusFromTouch();
                    }
                });
            }
        });

        btnSendMessage = (ImageButton) aView.findViewById(R.id.btnSendConversationMessage);

        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the DAO throws DBObjectNotFoundException, the rest of sendMessage is skipped:
                // the input keeps its text, the keyboard stays open, and the user gets a toast
                // while the error is logged.
                try {
                    sendMessage();
                } catch (DBObjectNotFoundException e) {
                    Toast.makeText(context, R.string.activity_my_trip_offer_accept_failure_msg, Toast.LENGTH_LONG).show();

                    context.getFactory().getLogsDAO().log(MsgIDs.DB_OBJECT_NOT_FOUND_EXCEPTION, "An offer which was deleted could not be found", e);
                }
            }
        });

    }

    public void setData(Conversation data) {
        // A null argument leaves both the table and the stored conversation unchanged.
        if (data != null) {
            // Rows are removed first, so repeated calls, such as the one after each send, do not
            // duplicate messages.
            conversation_messages_list.removeAllViews();
            conversation = data;
            for (ConversationMessage conversationMessage : conversation.messages) {
                // Messages whose sender equals the current user use the out layout; every other
                // sender uses the inc layout.
                if (conversationMessage.fromPerson.equals(AppConstants.currentUser)) {
                    // The row is inflated with attachToRoot false, so it gets the table's layout
                    // params; addView attaches it afterwards.
                    out_conversation_message = layoutInflater.inflate(R.layout.out_conversation_message, conversation_messages_list, false);
                    addView(out_conversation_message, conversationMessage);
                } else {
                    inc_conversation_message = layoutInflater.inflate(R.layout.inc_conversation_message, conversation_messages_list, false);
                    addView(inc_conversation_message, conversationMessage);
                }
            }
        }
    }

    private void addView(View conversation_message, ConversationMessage conversationMessage) {
        // timeSent and textSent are overwritten for each row, so after setData they point at the
        // last row's views.
        timeSent = (TextView) conversation_message.findViewById(R.id.txtTimeSent);
        textSent = (TextView) conversation_message.findViewById(R.id.txtMessage);
        textSent.setText(conversationMessage.message);


        // The creation time is formatted with the time-only format string.
        ActivityUtil.setTime(context, timeSent, R.string.trip_detail_time_only_format, conversationMessage.created);
        conversation_messages_list.addView(conversation_message);

    }

    private void sendMessage () throws DBObjectNotFoundException {
        Editable text = conversationMessage.getText();
        String message = Strings.trimToNull(text);

        // Nothing is stored or synced when the message is empty or no conversation has been set.
        // The field is still cleared either way.
        if (Strings.isNotEmpty(message) && conversation != null) {
            context.getFactory().getConversationDAO().addMessage(conversation, message);
            context.startConversationSync();

            setData(conversation);
        }

        // Clearing the text and hiding the keyboard happen whether or not a message was stored.
        conversationMessage.setText(null);

        context.hideSoftKeyboard();

    }
}
