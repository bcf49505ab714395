/*
 * Supplies a spinner of the user's cars. The closed spinner always shows the same prompt layout.
 * Each drop-down row shows one car's model and licence number, plus a marker for the default car.
 * The count and the rows come from the list passed in, not from the ArrayAdapter's own storage.
 */
package com.talvitix.checkup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.checkup.R;
import com.talvitix.checkup.models.CarDetail;

import java.util.List;

public class CarsSpinnerAdapter extends ArrayAdapter {
    private Context context;
    private List<CarDetail> cars;

    public CarsSpinnerAdapter(Context context, int resource,int lastItem, List<CarDetail> cars) {
        super(context, resource);
        this.context = context;
        this.cars = cars;
    }

    @Override
    public int getCount() {
        // Overrides the count because the superclass was built without items, so the spinner's
        // size follows the car list.
        return cars.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No data is bound here, so the closed spinner looks the same whichever position is
        // selected.
        if (convertView == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.mycar_prompt, null);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.mycar_item, null);
        }
        CarDetail car = cars.get(position);
        TextView carNameTextView = (TextView) convertView.findViewById(R.id.carNameTextView);
        TextView carNumberTextView = (TextView) convertView.findViewById(R.id.carNumberTextView);
        RelativeLayout selectedCarImageRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.selectedCarImageRelativeLayout);
        // Both branches set visibility, so a recycled row never keeps the previous car's default
        // marker.
        if (car.defaultCar){
            selectedCarImageRelativeLayout.setVisibility(View.VISIBLE);
        } else
            selectedCarImageRelativeLayout.setVisibility(View.GONE);
        carNameTextView.setText(car.Model);
        carNumberTextView.setText(car.licenceNumber);
        return convertView;
    }
}
