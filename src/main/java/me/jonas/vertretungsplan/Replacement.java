/*
 * Holds one replacement entry as seven plain strings, with public fields, getters and setters.
 * Nothing is validated or normalized, so any field may be null or empty. ReplacementManager writes
 * and reads these fields one by one in its JSON file, and ReplacementTask builds them from
 * downloaded data.
 */
package me.jonas.vertretungsplan;

public class Replacement {
    public String grade;
    public String hour;
    public String away;
    public String representative;
    public String room;
    public String info;
    /**
     * Only the seven-argument constructor sets this; otherwise it stays null until setAddable is
     * called.
     */
    public String addable;

    public Replacement(String grade, String hour, String away, String representative, String room, String info, String addable) {
        this.grade = grade;
        this.hour = hour;
        this.away = away;
        this.representative = representative;
        this.room = room;
        this.info = info;
        this.addable = addable;
    }

    /**
     * Leaves addable null, which writeReplacement later stores as a JSON null rather than as an
     * empty string.
     */
    public Replacement(String grade, String hour, String away, String representative, String room, String info) {
        this.grade = grade;
        this.hour = hour;
        this.away = away;
        this.representative = representative;
        this.room = room;
        this.info = info;
    }

    public String getGrade() {
        return grade;
    }

    public String getHour() {
        return hour;
    }

    public String getAway() {
        return away;
    }

    public String getRepresentative() {
        return representative;
    }

    public String getRoom() {
        return room;
    }

    public String getInfo() {
        return info;
    }

    public String getAddable() {
        return addable;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setAway(String away) {
        this.away = away;
    }

    public void setRepresentative(String representative) {
        this.representative = representative;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setAddable(String addable) {
        this.addable = addable;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as the text null, so an entry from the
        // six-argument constructor shows addable='null'.
        return "Replacement{" +
                "grade='" + grade + '\'' +
                ", hour='" + hour + '\'' +
                ", away='" + away + '\'' +
                ", representative='" + representative + '\'' +
                ", room='" + room + '\'' +
                ", info='" + info + '\'' +
                ", addable='" + addable + '\'' +
                '}';
    }
}
