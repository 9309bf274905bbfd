/*
 * Turns hourly forecast entries into list rows showing date, time, temperature, condition icon,
 * humidity and description. The temperature unit, icon typeface and sunrise and sunset times are
 * fixed when the adapter is built and applied to every row, so a unit change needs a new adapter
 * rather than a refresh.
 */
package com.cylaria.weathernow.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylaria.weathernow.R;
import com.cylaria.weathernow.WeatherFormatter;
import com.cylaria.weathernow.storage.WeatherModePreferences;
import com.cylaria.weathernow.forecast.HourlyWeather;

import java.util.List;
import java.util.Locale;

public class ForecastAdapter extends ArrayAdapter<HourlyWeather> {
    /**
     * Sunrise and sunset in milliseconds, shared by all rows; together with each entry's own time
     * they decide which condition icon is shown.
     */
    private final long sunrise;
    private final long sunset;
    private WeatherModePreferences.TemperatureUnit temperatureUnit;

    private Typeface typeface;

    public ForecastAdapter(Context context, List<HourlyWeather> items, WeatherModePreferences.TemperatureUnit temperatureUnit,
                           Typeface typeface, long sunrise, long sunset) {
        // Resource id 0 is passed because getView inflates its own row layout instead of relying
        // on the base class.
        super(context, 0, items);
        this.temperatureUnit = temperatureUnit;
        this.typeface = typeface;
        this.sunrise = sunrise;
        this.sunset = sunset;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = getContext();
        HourlyWeather forecastItem = getItem(position);
        if (forecastItem == null) {
            // A missing entry yields the recycled view untouched, which may itself be null.
            return convertView;
        }

        // Recycled rows keep their inflated layout; only fresh rows are inflated, with attaching
        // left to the list.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_forecast_date_data, parent, false);
        }

        final TextView dateTextView = convertView.findViewById(R.id.date);
        final TextView timeTextView = convertView.findViewById(R.id.time);

        dateTextView.setText(WeatherFormatter.dateShortFormat.format(forecastItem.getTime()));
        timeTextView.setText(WeatherFormatter.timeFormat.format(forecastItem.getTime()));

        final TextView temperatureTextView = convertView.findViewById(R.id.temperature);
        TextView temperatureSign = convertView.findViewById(R.id.temperature_sign);

        // temperature
        Double temperature = forecastItem.temperature;
        // Entries hold Celsius; for example 20 °C becomes 20 × 9 / 5 + 32 = 68 °F.
        if (temperatureUnit == WeatherModePreferences.TemperatureUnit.FAHRENHEIT) {
            temperature = temperature * 9.0 / 5.0 + 32.0;
        }
        // "%.0f" rounds to a whole number, so 21.5 shows as 22.
        temperatureTextView.setText(String.format(Locale.getDefault(), "%.0f", temperature));
        temperatureSign.setText(temperatureUnit == WeatherModePreferences.TemperatureUnit.FAHRENHEIT ?
                context.getString(R.string.temperature_sign_fahrenheit) :
                getContext().getString(R.string.temperature_sign_celsius));

        // weather icon
        TextView weatherIcon = convertView.findViewById(R.id.weather_icon);
        weatherIcon.setTypeface(typeface);
        // The entry's own timestamp, not the current time, is compared with the fixed sunrise and
        // sunset.
        WeatherFormatter.showWeatherStatus(forecastItem.code, sunrise, sunset,
                forecastItem.getTime().getTime(), context, weatherIcon);

        // humidity
        TextView humidity = convertView.findViewById(R.id.forecast_humidity_field);
        humidity.setText(String.format(Locale.getDefault(), "%.0f", forecastItem.humidity));

        TextView humiditySign = convertView.findViewById(R.id.forecast_humidity_sign);
        // The humidity sign is drawn with the weather icon font, like the condition icon.
        humiditySign.setTypeface(typeface);


        // temperature description
        TextView descriptionTextView = convertView.findViewById(R.id.description);
        descriptionTextView.setText(forecastItem.description);
        return convertView;
    }

}
