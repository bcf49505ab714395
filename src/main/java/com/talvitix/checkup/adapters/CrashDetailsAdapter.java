/*
 * Shows crash report fields as list rows of four kinds (checkbox, single-line text, date and
 * multi-line text) and keeps what the user types in the items array behind the adapter. Each row's
 * text box writes back into items[position].data through a text watcher and a focus listener, so
 * the array holds the latest input. The set methods fill fields by crashReportFieldType, from an
 * address or from the "initData" object in SharedData, and then refresh the list. saveData hands
 * the array to CrashReportManager, and checkbox rows can switch GPS, third party input or the
 * editable state of the other rows.
 */
package com.talvitix.checkup.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.interfaces.OnEnableGpsClick;
import com.talvitix.checkup.managers.CrashReportManager;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.objects.Address;
import com.talvitix.checkup.objects.CrashAdapterListItem;
import com.talvitix.checkup.objects.InitResponse;
import com.talvitix.checkup.utils.DateUtils;
import com.talvitix.checkup.utils.SharedData;

import java.text.ParseException;

public class CrashDetailsAdapter extends BaseAdapter {

    /**
     * Used to inflate layouts, to read colors and to reach the input method service.
     */
    Context context;
    LayoutInflater inflater;
    CrashAdapterListItem[] items;
    /**
     * One slot per item, holding the EditText that getView last bound to that position.
     */
    EditText[] textFields;
    /**
     * When false, text boxes are disabled, titles turn gray and tapping a row's holder no longer
     * opens the keyboard. Rows of field type 43 keep their state.
     */
    boolean isEnable = true;

    /**
     * Cached row views, stored as the row tag so that a recycled row skips findViewById.
     * textWatcher is kept so the old watcher can be removed before a new one is added.
     */
    class ViewHolder {
        TextView mandatory;
        TextView title;
        EditText textBox;
        ImageView checkbox;
        View holder;
        RelativeLayout crashItem;
        TextWatcher textWatcher;
    }

    class HeaderViewHolder {
        TextView header;
    }

    /**
     * Wraps the single items array as the only row of a two-dimensional array for the manager.
     */
    public void saveData() {
        CrashReportManager.getInstance().setCrashData(new CrashAdapterListItem[][]{items});
    }


    /**
     * Only a non-empty value replaces a field. An address with a null city leaves the city row as
     * it was, while the street and number rows still update.
     */
    public void setAddress(Address address) {

        for (int i = 0; i < items.length; i++) {

            switch (items[i].crashReportFieldType) {
                // city
                case 2:
                    if (address.city != null && address.city.length() > 0) {
                        items[i].data = address.city;
                    }

                    break;

                // street
                case 3:
                    if (address.street != null && address.street.length() > 0) {
                        items[i].data = address.street;
                    }

                    break;

                // house number
                case 4:
                    if (address.number != null && address.number.length() > 0) {
                        items[i].data = address.number;
                    }

                    break;
            }
        }

        notifyDataSetChanged();

    }

    /**
     * Reads the user details from the cached init response and overwrites the matching fields
     * every time, even when a value is empty. Field 19 joins first and last name with one space,
     * so "A" and "B" give "A B".
     */
    public void setPersonalDetails() {

        PersonalDetails personalDetails = SharedData.getInstance().getObject("initData", InitResponse.class).vwUserDetail;

        for (int i = 0; i < items.length; i++) {

            switch (items[i].crashReportFieldType) {
                case 19:
                    items[i].data = personalDetails.firstName + " " + personalDetails.lastName;
                    break;

                case 20:
                    items[i].data = personalDetails.IdNumber;
                    break;

                case 21:
                    items[i].data = personalDetails.PhoneNumber;
                    break;

                case 22:
                    items[i].data = personalDetails.Email;
                    break;

                case 24:
                    items[i].data = personalDetails.LicenseExpirationDate;
                    break;

                case 25:
                    items[i].data = personalDetails.DriverLicenseType;
                    break;
            }
        }

        notifyDataSetChanged();

    }

    /**
     * Fills the brand, model, year and licence fields from the default car of the cached init
     * response, replacing what those rows held.
     */
    public void setCarDetails() {


        CarDetail carDetail = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar();

        for (int i = 0; i < items.length; i++) {

            switch (items[i].crashReportFieldType) {

                case 26:
                    items[i].data = carDetail.ManufacturerBrand;
                    break;

                case 27:
                    items[i].data = carDetail.Model;
                    break;

                case 28:
                    items[i].data = carDetail.productionYear;
                    break;

                case 29:
                    items[i].data = carDetail.licenceNumber;
                    break;
            }
        }

        notifyDataSetChanged();

    }

    /**
     * Uses the same default car as setCarDetails but fills only the insurance company, policy
     * number and expiry fields.
     */
    public void setInsuranceDetails() {

        CarDetail carDetail = SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar();

        for (int i = 0; i < items.length; i++) {

            switch (items[i].crashReportFieldType) {

                case 30:
                    items[i].data = carDetail.InsuranceCompany;
                    break;

                case 31:
                    items[i].data = carDetail.PolicyNumber;
                    break;

                case 32:
                    items[i].data = carDetail.InsuranceExpirationDate;
                    break;
            }
        }

        notifyDataSetChanged();

    }


    /**
     * Rebinding every row applies the new flag to the text boxes, colors and click handlers.
     */
    public void setEnable(boolean enable) {
        isEnable = enable;
        notifyDataSetChanged();
    }

    OnEnableGpsClick listener;

    /**
     * The items array is passed to the crash report manager before it is stored, and textFields is
     * sized to match it with one slot per row.
     */
    public CrashDetailsAdapter(OnEnableGpsClick listener, Context context, CrashAdapterListItem[] items) {

        this.listener = listener;
        inflater = LayoutInflater.from(context);
        this.context = context;
        textFields = new EditText[items.length];
        CrashReportManager.getInstance().getCrashData(items);
        this.items = items;
    }


    @Override
    public int getCount() {
        return items.length;
    }


    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Two view types make the list recycle multi-line rows only into multi-line rows, because
     * getView inflates a different layout for them.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // type 3 rows use the multi-line layout
        return items[i].type == 3 ? 1 : 0;
    }


    /**
     * Binds one row. It takes a cached holder or inflates the layout for the item type, wires the
     * text box to items[position], shows the checkbox or the text box by item type and then
     * applies the enabled state.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CrashAdapterListItem item = (CrashAdapterListItem) getItem(position);

        View v = convertView;
        ViewHolder holder;

        if (v == null) {

            holder = new ViewHolder();

            // type 3: multi-line text
            if (item.type == 3) {
                v = inflater.inflate(R.layout.crash_list_item_multiline, parent, false);
            } else {
                v = inflater.inflate(R.layout.crash_list_item, parent, false);
            }


            holder.mandatory = (TextView) v.findViewById(R.id.mandatoryTextView);
            holder.title = (TextView) v.findViewById(R.id.text_title);
            holder.textBox = (EditText) v.findViewById(R.id.user_info_box);
            holder.checkbox = (ImageView) v.findViewById(R.id.checkbox);
            holder.holder = v.findViewById((R.id.holder));
            holder.crashItem = (RelativeLayout) v.findViewById(R.id.crashListRelativeLayout);

            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The text box id is set to the position so that the focus listener can find its item from
        // the view alone.
        holder.textBox.setId(position);

        final EditText et = holder.textBox;
        textFields[position] = et;

        holder.holder.setVisibility(View.VISIBLE);
        // When focus is lost, the text is copied into the item at the box's id, a second path
        // besides the text watcher.
        holder.textBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    final int position = v.getId();
                    EditText Caption = (EditText) v;
                    items[position].data = Caption.getText().toString();
                }
            }
        });

        // A recycled row still carries the watcher of its earlier position. Removing it stops
        // typing here from writing into that other item.
        if (holder.textWatcher != null) {
            et.removeTextChangedListener(holder.textWatcher);
        }
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Captures this call's position and box, so each keystroke stores the whole current
            // text in this row's item.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                items[position].data = et.getText().toString();
            }

            public void afterTextChanged(Editable s) {
            }
        };
        et.addTextChangedListener(holder.textWatcher);


        if (item.mandatory == true) {
            holder.mandatory.setVisibility(View.VISIBLE);
        } else {
            holder.mandatory.setVisibility(View.INVISIBLE);
        }


        holder.title.setText(item.title);

        // A hint of -1 means no hint, and any other value is passed as a string resource id. The
        // empty hint clears one left from a recycled row.
        if (item.hint != -1) {
            holder.textBox.setHint(item.hint);
        } else {
            holder.textBox.setHint("");
        }


        if (isEnable) {
            holder.holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showKeyboard(et);
                }
            });
        } else {
            holder.holder.setOnClickListener(null);
        }


        // Input type 1 is plain text without suggestions, 2 is numbers only and 3 is email text.
        // Other values keep whatever the recycled box already had.
        switch (item.inputType) {
            case 1:
                holder.textBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;

            case 2:
                holder.textBox.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            case 3:
                holder.textBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
        }

        // Clears any row click left by a recycled checkbox row before the type switch, where only
        // checkbox rows get one again.
        v.setOnClickListener(null);
        v.setClickable(false);
        switch (item.type) {
            // checkbox
            case 2:
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.textBox.setVisibility(View.GONE);
                holder.holder.setVisibility(View.GONE);
                if (item.checked == true) {
                    holder.checkbox.setBackgroundResource(R.drawable.btn_radio_on);
                } else {
                    holder.checkbox.setBackgroundResource(R.drawable.btn_radio_off);
                }

                // Flips the stored checked flag. Field 1 passes it to enableGps, field 43 passes
                // it to enableThirdParty and field 6 makes it the enabled state for all rows; the
                // refresh then redraws the radio image.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    item.checked = !item.checked;

                    if (item.crashReportFieldType == 1) {
                        if (listener != null) {
                            listener.enableGps(item.checked);
                        }
                    } else if (item.crashReportFieldType == 43) {
                        if (listener != null) {
                            listener.enableThirdParty(item.checked);
                        }
                    } else if (item.crashReportFieldType == 6) {
                        setEnable(item.checked);
                    }

                    notifyDataSetChanged();
                    }
                });
                break;
            // single-line text
            case 1:
                holder.checkbox.setVisibility(View.GONE);
                holder.textBox.setVisibility(View.VISIBLE);
                holder.textBox.setText(item.data);

                // The last row gets Done on the keyboard and every other row gets Next, so the
                // keyboard action moves through the fields and closes on the final one.
                if (position == (items.length - 1)) {
                    holder.textBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
                } else {
                    holder.textBox.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }

                break;
            // date
            case 4:
                holder.checkbox.setVisibility(View.GONE);
                holder.textBox.setVisibility(View.VISIBLE);

                // Setting text fires the watcher, which would replace the stored ISO date with the
                // display form. The watcher is therefore detached around setText and attached
                // again afterwards.
                holder.textBox.removeTextChangedListener(holder.textWatcher);
                try {
                    // Items hold ISO dates and the box shows the display form. If parsing fails,
                    // the box shows the stored text as is.
                    holder.textBox.setText(DateUtils.getDisplayedDateFromISODate(item.data));
                } catch (ParseException e) {
                    holder.textBox.setText(item.data);
                    e.printStackTrace();
                }
                holder.textBox.addTextChangedListener(holder.textWatcher);

                if (position == (items.length - 1)) {
                    holder.textBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
                } else {
                    holder.textBox.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }

                break;
            // multi-line text
            case 3:
                holder.checkbox.setVisibility(View.GONE);
                holder.textBox.setVisibility(View.VISIBLE);
                holder.textBox.setText(item.data);

                // Seven lines with single-line mode turned off give the multi-line box its height
                // on every bind.
                holder.textBox.setLines(7);
                holder.textBox.setSingleLine(false);

                break;

        }

        // Rows of field type 43 are skipped, so their title color and text box state stay as they
        // were.
        if (item.crashReportFieldType != 43) {
            Resources resources = context.getResources();
            if (isEnable) {
                holder.title.setTextColor(resources.getColor(R.color.gray41));

                holder.mandatory.setTextColor(resources.getColor(R.color.red4));
                holder.textBox.setEnabled(true);
            } else {
                holder.title.setTextColor(resources.getColor(R.color.gray43));

                holder.mandatory.setTextColor(resources.getColor(R.color.red4));
                holder.textBox.setEnabled(false);
            }
        }

        return v;
    }


    /**
     * Focuses the box and puts the cursor after its text. The keyboard request is posted 200 ms
     * later on the box's message queue, so it runs after the focus calls.
     */
    private void showKeyboard(final EditText et) {
        et.requestFocus();
        et.requestFocusFromTouch();
        et.setSelection(et.getText().length());
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(et, 0);
            }
        }, 200);
    }
}
