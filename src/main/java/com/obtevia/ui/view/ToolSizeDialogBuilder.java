/*
 * Builds an AlertDialog for picking a tool size. The icon, title, message and layout come from
 * resources looked up by name through Utils. The layout's SeekBar reports changes to the listener
 * the caller passes in. The OK button has no listener of its own, so tapping it only closes the
 * dialog.
 */
package com.obtevia.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.obtevia.util.Utils;

public class ToolSizeDialogBuilder extends AlertDialog.Builder {

    public ToolSizeDialogBuilder(Context context, SeekBar.OnSeekBarChangeListener seekBarListener) {
        super(context);
        init(seekBarListener);
    }

    private void init(SeekBar.OnSeekBarChangeListener seekBarListener) {
        setIcon(Utils.getDrawableResId("icon_2"));
        setTitle(Utils.getStringResId("doodle_club"));
        setMessage(Utils.getStringResId("tool_size_dialog_msg"));

        // The layout is inflated with no parent; setView then places it inside the dialog.
        View toolSizeView = View.inflate(getContext(), Utils.getLayoutResId("tool_size_dialog"), null);

        SeekBar sizeSeekbar = (SeekBar) toolSizeView.findViewById(Utils.getIdResId("size_seekbar"));
        sizeSeekbar.setOnSeekBarChangeListener(seekBarListener);

        setView(toolSizeView);
        setPositiveButton(Utils.getStringResId("ok"), null);
    }

}
