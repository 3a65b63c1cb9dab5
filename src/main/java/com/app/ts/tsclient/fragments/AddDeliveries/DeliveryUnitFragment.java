/*
 * Shows the form for one delivery as eight text fields with their input layouts. The fields are
 * filled from a DeliveryTag passed in the arguments, or start empty with only the sender address
 * set. After setup, each edit is copied into the tag that the fragment in frameLayout_id, cast to
 * CreateDeliveryFragment, keeps under this fragment's order number: the tag is restored, one field
 * is changed, and the tag is saved back. onCreateView must run before checkInputs, getData or
 * clearIt, because those methods read the views it binds. Validation goes through
 * HandleInputError, each error key is routed to its input layout, and focusing a field clears its
 * shown error.
 */
package com.app.ts.tsclient.fragments.AddDeliveries;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.adapters.TextChangeListener;
import com.app.ts.tsclient.models.DeliveryTag;
import com.app.ts.tsclient.objects.HandleInputError;

import java.util.Map;

public class DeliveryUnitFragment extends Fragment{
    private Context context;
    /**
     * Keys for the arguments bundle written by newInstance and read in onCreateView.
     */
    private static String ORDER_NUMBER = "ORDER_NUMBER", ADDRESS = "ADDRESS", DELIVERY_TAG = "DELIVERY_TAG";
    private String number, address;
    private HandleInputError inputs;
    private View rootView;
    private AppCompatEditText fromAddressED, toAddressED, toNameED, phoneED, secondPhoneED, productTypeED, priceED, noteED;
    private TextInputLayout fromAddressIL, toAddressIL, toNameIL, phoneIL, secondPhoneIL, productTypeIL, priceIL, noteIL;

    /**
     * Puts the order number, sender address and tag into the arguments bundle rather than fields,
     * so the values come back when the framework re-creates the fragment; the tag may be null,
     * which onCreateView treats as a new, empty delivery.
     */
    public static DeliveryUnitFragment newInstance(String number, String address, DeliveryTag tag){
        Bundle b = new Bundle();
        DeliveryUnitFragment fragment = new DeliveryUnitFragment();
        b.putString(ORDER_NUMBER, number);
        b.putString(ADDRESS, address);
        b.putParcelable(DELIVERY_TAG, tag);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for HandleInputError and for reaching the fragment manager; later code casts it to
        // FragmentActivity, so the host must be one.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_delivery_unit, container, false);
        number = getArguments().getString(ORDER_NUMBER);
        // Setting any click listener, even null, makes the root clickable, so taps on empty parts
        // of the form are consumed here instead of reaching views underneath.
        rootView.setOnClickListener(null);
        TextView orderNumberTV = rootView.findViewById(R.id.orderNumberTV);
        // For an order number of "2", the title is the delivery_name string followed by " 2".
        String numberTitle = getResources().getString(R.string.delivery_name) + " "+number;
        orderNumberTV.setText(numberTitle);
        // Layouts and edit texts must be bound before the focus listener and setData touch them.
        initializeInputLayouts();
        initializeEditTexts();
        inputsFocusChangeListener();
        address = getArguments().getString(ADDRESS);
        inputs = new HandleInputError(context) ;
        DeliveryTag tag = getArguments().getParcelable(DELIVERY_TAG);
        // A passed tag has its sender address replaced by the address argument before its values
        // are shown.
        if (tag != null){
            tag.setFromAddress(address);
            setData(tag);
        }
        else {
            // With no tag, an empty one is saved under this number first, so the text listeners
            // later find an entry to restore and update.
            DeliveryTag emptyTag = new DeliveryTag();
            // The address is written before the text listeners are attached, so this setText does
            // not trigger a save.
            fromAddressED.setText(address);
            fromAddressED.clearFocus();
            FragmentManager manager = ((FragmentActivity)context).getSupportFragmentManager();
            Fragment fragment = manager.findFragmentById(R.id.frameLayout_id);
            ((CreateDeliveryFragment)fragment).saveDeliveryTagChanges(number, emptyTag);
        }
            // Attached last so that the setText calls above and in setData do not write back to
            // the parent while the form is being filled.
            addTextListener();
        return rootView;
    }

    private void initializeInputLayouts(){
        fromAddressIL = rootView.findViewById(R.id.fromAddressIL_id);
        toAddressIL = rootView.findViewById(R.id.toAddressIL_id);
        toNameIL = rootView.findViewById(R.id.nameDeliveryIL_id);
        phoneIL = rootView.findViewById(R.id.phoneDeliveryIL_id);
        secondPhoneIL = rootView.findViewById(R.id.secondPhoneIL_id);
        priceIL = rootView.findViewById(R.id.priceIL_id);
        productTypeIL = rootView.findViewById(R.id.productTypeIL_id);
        noteIL = rootView.findViewById(R.id.noteIL_id);
    }

    private void initializeEditTexts(){
        fromAddressED = rootView.findViewById(R.id.fromAddressET_id);
        toAddressED = rootView.findViewById(R.id.toAddressET_id);
        toNameED = rootView.findViewById(R.id.nameDeliveryET_id);
        phoneED = rootView.findViewById(R.id.phoneDeliveryET_id);
        secondPhoneED = rootView.findViewById(R.id.secondPhoneET_id);
        priceED = rootView.findViewById(R.id.priceET_id);
        productTypeED = rootView.findViewById(R.id.productTypeET_id);
        noteED = rootView.findViewById(R.id.noteET_id);
    }

    // Every edit is saved right away into the tag kept by the parent CreateDeliveryFragment
    private void addTextListener(){
        // The parent fragment is looked up once and captured by all eight listeners; each cast
        // assumes it is a CreateDeliveryFragment.
        FragmentManager manager = ((FragmentActivity)context).getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.frameLayout_id);
        fromAddressED.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Read, change one field, then save, so the other fields already stored in the
                // parent's tag are kept.
                DeliveryTag tag = ((CreateDeliveryFragment)fragment).restoreDeliveryTag(number);
                tag.setFromAddress(editable.toString());
                ((CreateDeliveryFragment)fragment).saveDeliveryTagChanges(number, tag);
            }
        });
        toAddressED.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                DeliveryTag tag = ((CreateDeliveryFragment)fragment).restoreDeliveryTag(number);
                tag.setToAddress(editable.toString());
                ((CreateDeliveryFragment)fragment).saveDeliveryTagChanges(number, tag);
            }
        });
        toNameED.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                DeliveryTag tag = ((CreateDeliveryFragment)fragment).restoreDeliveryTag(number);
                tag.setNameOfRecipient(editable.toString());
                ((CreateDeliveryFragment)fragment).saveDeliveryTagChanges(number, tag);
            }
        });
        phoneED.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                DeliveryTag tag = ((CreateDeliveryFragment)fragment).restoreDeliveryTag(number);
                tag.setPhone(editable.toString());
                ((CreateDeliveryFragment)fragment).saveDeliveryTagChanges(number, tag);
            }
        });
        secondPhoneED.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                DeliveryTag tag = ((CreateDeliveryFragment)fragment).restoreDeliveryTag(number);
                tag.setSecondPhone(editable.toString());
                ((CreateDeliveryFragment)fragment).saveDeliveryTagChanges(number, tag);
            }
        });
        priceED.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                DeliveryTag tag = ((CreateDeliveryFragment)fragment).restoreDeliveryTag(number);
                tag.setPriceProduct(editable.toString());
                ((CreateDeliveryFragment)fragment).saveDeliveryTagChanges(number, tag);
            }
        });
        productTypeED.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                DeliveryTag tag = ((CreateDeliveryFragment)fragment).restoreDeliveryTag(number);
                tag.setProductType(editable.toString());
                ((CreateDeliveryFragment)fragment).saveDeliveryTagChanges(number, tag);
            }
        });
        noteED.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                DeliveryTag tag = ((CreateDeliveryFragment)fragment).restoreDeliveryTag(number);
                tag.setNote(editable.toString());
                ((CreateDeliveryFragment)fragment).saveDeliveryTagChanges(number, tag);
            }
        });
    }

    /**
     * One listener serves all eight fields and picks the layout by the focused view's id; an error
     * is cleared only when a field gains focus, not when it loses it.
     */
    private void inputsFocusChangeListener(){
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                switch(view.getId()){
                    case R.id.priceET_id:
                        if (hasFocus)priceIL.setError(null);
                        break;
                    case R.id.nameDeliveryET_id:
                        if (hasFocus)toNameIL.setError(null);
                        break;
                    case R.id.fromAddressET_id:
                        // Unlike the other fields, this disables the error area instead of
                        // clearing the text, which is why displayErrorMessage enables each layout
                        // again before setting its error.
                        if (hasFocus)fromAddressIL.setErrorEnabled(false);
                        break;
                    case R.id.toAddressET_id:
                        if (hasFocus)toAddressIL.setError(null);
                        break;
                    case R.id.phoneDeliveryET_id:
                        if (hasFocus)phoneIL.setError(null);
                        break;
                    case R.id.secondPhoneET_id:
                        if(hasFocus)secondPhoneIL.setError(null);
                        break;
                    case R.id.productTypeET_id:
                        if (hasFocus)productTypeIL.setError(null);
                        break;
                    case R.id.noteET_id:
                        if(hasFocus)noteIL.setError(null);
                        break;
                        default:break;
                }
            }
        };
        fromAddressED.setOnFocusChangeListener(focusListener);
        toAddressED.setOnFocusChangeListener(focusListener);
        toNameED.setOnFocusChangeListener(focusListener);
        phoneED.setOnFocusChangeListener(focusListener);
        secondPhoneED.setOnFocusChangeListener(focusListener);
        priceED.setOnFocusChangeListener(focusListener);
        productTypeED.setOnFocusChangeListener(focusListener);
        noteED.setOnFocusChangeListener(focusListener);
    }

    /**
     * Reads the current text of every field, runs verification, and returns false after showing
     * the errors if any were found, or true if none were.
     */
    public boolean checkInputs(){
        String fromAddress = fromAddressED.getText().toString();
        String toAddress = toAddressED.getText().toString();
        String name = toNameED.getText().toString();
        String phone = phoneED.getText().toString();
        String secondPhone = secondPhoneED.getText().toString();
        String price = priceED.getText().toString();
        String product = productTypeED.getText().toString();
        String note = noteED.getText().toString();
        inputs.startDeliveryOrderInputsVerification(fromAddress, toAddress, name, phone, secondPhone, price, product, note);
        if (inputs.isThereAreErrors()){
            displayErrorMessage();
            return false;
        }
        return true;
    }

    /**
     * Builds a new tag from what is on screen now, separate from the copy the parent keeps through
     * the text listeners.
     */
    public DeliveryTag getData(){
        DeliveryTag tag = new DeliveryTag();
        String fromAddress = fromAddressED.getText().toString(),
                toAddress = toAddressED.getText().toString(), recipient = toNameED.getText().toString(),
                phone = phoneED.getText().toString(), secondPhone = secondPhoneED.getText().toString(),
                price = priceED.getText().toString(), product = productTypeED.getText().toString(),
                note = noteED.getText().toString();
        tag.setFromAddress(fromAddress);
        tag.setToAddress(toAddress);
        tag.setNameOfRecipient(recipient);
        tag.setPhone(phone);
        tag.setSecondPhone(secondPhone);
        tag.setPriceProduct(price);
        tag.setProductType(product);
        tag.setNote(note);
        return tag;
    }

    /**
     * Copies each tag value into its field; it runs before the text listeners exist, so it does
     * not save back.
     */
    private void setData(DeliveryTag tag){
        fromAddressED.setText(tag.getFromAddress());
        toAddressED.setText(tag.getToAddress());
        toNameED.setText(tag.getNameOfRecipient());
        phoneED.setText(tag.getPhone());
        secondPhoneED.setText(tag.getSecondPhone());
        priceED.setText(tag.getPriceProduct());
        productTypeED.setText(tag.getProductType());
        noteED.setText(tag.getNote());
    }

    /**
     * Empties every field except the sender address; the text listeners are active by now, so each
     * cleared field is also saved to the parent's tag as an empty string.
     */
    public void clearIt(){
        toAddressED.setText("");
        toNameED.setText("");
        phoneED.setText("");
        secondPhoneED.setText("");
        priceED.setText("");
        productTypeED.setText("");
        noteED.setText("");
    }

    /**
     * Each key in the error map picks a layout, and its message comes from getSingleError; the
     * errors are cleared afterwards so the next checkInputs call starts with none.
     */
    private void displayErrorMessage(){
        String errorType;
        TextInputLayout errorTextInputLayout;
        for (Map.Entry<String, String> entry : inputs.getErrors().entrySet()) {
            errorType = entry.getKey();
            errorTextInputLayout = enableInputErrors(errorType);
            // Needed because focusing the sender field may have disabled that layout's error area.
            errorTextInputLayout.setErrorEnabled(true);
            errorTextInputLayout.setError(inputs.getSingleError(errorType));
        }
        inputs.clearAll();
    }

    /**
     * Maps an error key to its layout; any key not listed falls through to noteIL. For example,
     * "PHONE_ATTR" gives phoneIL, and an unlisted key such as "X" gives noteIL.
     */
    private TextInputLayout enableInputErrors(String error){
        switch (error){
            case "FROM_ADDRESS_ATTR":
                return fromAddressIL;
            case "TO_ADDRESS_ATTR":
                return toAddressIL;
            case "DELIVERY_NAME_ATTR":
                return toNameIL;
            case "PHONE_ATTR":
                return phoneIL;
            case "SECOND_PHONE_ATTR":
                return secondPhoneIL;
            case "PRICE_ATTR":
                return priceIL;
            case "PRODUCT_TYPE_ATTR":
                return productTypeIL;
        }
        return noteIL;
    }
}
