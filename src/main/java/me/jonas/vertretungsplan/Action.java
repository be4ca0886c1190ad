/*
 * Three constants that callers pass to ReplacementManager.updateData and DatesTask.
 */
package me.jonas.vertretungsplan;

public enum Action {
    GOTOMAIN,
    APPEND,
    UPDATE_ALARM_MANAGER;
}
