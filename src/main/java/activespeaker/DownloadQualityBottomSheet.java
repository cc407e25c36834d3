/*
 * Builds one radio button per download variant parsed from the QUERY_DATA argument, keeping each
 * variant's name and size in two parallel lists whose shared index is also stored as the button's
 * tag. The download button reads that tag back from the checked button and compares the variant's
 * size with the free storage. It then calls the listener given through setListener and closes the
 * sheet.
 */
package activespeaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.assessment.DownloadUtils;
import app.databinding.DownloadQualityBottomSheetBinding;

/**
 * Picks the quality of a video download. Arguments: ITEM_ID, ITEM_TITLE, ITEM_TYPE, QUERY_DATA
 * (the item's download variants: {"<quality>": {"size": bytes}, ...}) and QUALITY (the quality
 * remembered earlier, picked first). The choice goes to the listener, with whether to remember it;
 * a variant larger than the free storage is reported as low memory instead.
 */
public class DownloadQualityBottomSheet extends BottomSheetDialogFragment {

    /**
     * Per tap on download, the sheet calls exactly one of these methods and then dismisses itself.
     */
    public interface DownloadQualityListener {
        void onQualitySelected(String itemId, String itemTitle, String downloadStatus, String resolution, boolean isOnceDownload);

        void onLowMemory(String itemId);
    }

    private DownloadQualityListener listener;

    /**
     * Must be called before the download button is tapped, because the click handler calls the
     * listener directly.
     */
    public void setListener(DownloadQualityListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DownloadQualityBottomSheetBinding binding = DownloadQualityBottomSheetBinding.inflate(inflater, container, false);
        Bundle args = requireArguments();
        binding.qualityTitle.setText(args.getString("ITEM_TITLE"));
        RadioGroup group = binding.qualityGroup;
        // Parallel lists: index i of qualities and of sizes describe the same variant, and i is
        // also the tag of that variant's button.
        List<String> qualities = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        try {
            JSONObject variants = new JSONObject(args.getString("QUERY_DATA"));
            for (Iterator<String> keys = variants.keys(); keys.hasNext(); ) {
                String quality = keys.next();
                JSONObject variant = variants.optJSONObject(quality);
                qualities.add(quality);
                // A variant that isn't an object gets size 0, as does one whose size is missing or
                // not a number (optLong); such a variant is still listed.
                sizes.add(variant == null ? 0 : variant.optLong("size"));
            }
        } catch (JSONException e) {
            // If QUERY_DATA can't be parsed, no variants are read and no buttons are added.
            e.printStackTrace();
        }
        for (int i = 0; i < qualities.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // RadioGroup.check works by view id, so each button made here needs its own id.
            button.setId(View.generateViewId());
            button.setTag(i);
            // A size above 0 adds the formatted size in parentheses after the name; a size of 0
            // shows the name alone.
            button.setText(sizes.get(i) > 0 ? qualities.get(i) + " (" + DownloadUtils.formatFileSize(sizes.get(i)) + ")" : qualities.get(i));
            group.addView(button);
            // The first button is checked by default, and a later button whose name equals QUALITY
            // takes over, because checking a radio button unchecks the previous one. For example,
            // with variants 360p and 720p and QUALITY 720p, 720p ends up checked.
            if (i == 0 || qualities.get(i).equals(args.getString("QUALITY"))) {
                group.check(button.getId());
            }
        }
        binding.downloadButton.setOnClickListener(v -> {
            // The tag set in the loop maps the checked button back to its index in the parallel
            // lists.
            int index = (Integer) group.findViewById(group.getCheckedRadioButtonId()).getTag();
            String itemId = args.getString("ITEM_ID");
            if (sizes.get(index) > DownloadUtils.getAvailableBytes()) {
                listener.onLowMemory(itemId);
            } else {
                // ITEM_TYPE is passed in the downloadStatus position, and the remember checkbox is
                // passed as isOnceDownload.
                listener.onQualitySelected(itemId, args.getString("ITEM_TITLE"), args.getString("ITEM_TYPE"),
                        qualities.get(index), binding.rememberQuality.isChecked());
            }
            dismiss();
        });
        return binding.getRoot();
    }
}
