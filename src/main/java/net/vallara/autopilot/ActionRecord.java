/*
 * Read-only view of one recorded action: its key, occasion type and numeric value.
 */
package net.vallara.autopilot;

import androidx.annotation.NonNull;

public interface ActionRecord {
    @NonNull
    String getActionKey();

    int getOccasionType();

    double getValue();
}
