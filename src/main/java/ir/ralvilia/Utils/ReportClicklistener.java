/*
 * Adapters call this so one handler can tell rows apart by position.
 */
package ir.ralvilia.Utils;

import android.view.View;

/**
 * Click on a view inside a list row: the view clicked and the row's adapter position.
 */
public interface ReportClicklistener {
    void onClick(View view, int position);
}
