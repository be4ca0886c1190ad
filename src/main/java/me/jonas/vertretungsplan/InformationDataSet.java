/*
 * Holds one set of plan data: a list of replacements, two headed news blocks and the time of the
 * last update. Getters, setters and the full constructor pass the stored objects straight through,
 * so callers share them rather than copies. A no-argument instance starts with an empty list, an
 * empty News and the time of its creation.
 */
package me.jonas.vertretungsplan;

import java.util.ArrayList;
import java.util.Arrays;

public class InformationDataSet {

    private ArrayList<Replacement> replacements = new ArrayList<>();
    private News news = new News();
    private java.util.Date lastUpdate = new java.util.Date();
    /**
     * News is an inner class, so creating one outside this class needs an enclosing set, as in
     * dataSet.new News(...).
     */
    public class News {
        public String first;
        public String[] firstNews;
        public String second;
        public String[] secondNews;

        /**
         * Leaves all four fields null.
         */
        public News() {

        }

        public News(String first, String[] firstNews, String second, String[] secondNews) {
            this.first = first;
            this.firstNews = firstNews;
            this.second = second;
            this.secondNews = secondNews;
        }

        @Override
        public String toString() {
            return "News{" +
                    "first='" + first + '\'' +
                    ", firstNews=" + Arrays.toString(firstNews) +
                    ", second='" + second + '\'' +
                    ", secondNews=" + Arrays.toString(secondNews) +
                    '}';
        }

    }
    public InformationDataSet() {

    }

    /**
     * Stores the given references as they are; null arguments are accepted.
     */
    public InformationDataSet(ArrayList<Replacement> replacements, News news, java.util.Date lastUpdate) {
        this.replacements = replacements;
        this.news = news;
        this.lastUpdate = lastUpdate;
    }

    public ArrayList<Replacement> getReplacements() {
        return this.replacements;
    }

    public News getNews() {
        return this.news;
    }

    public java.util.Date getLastUpdate() {
        return this.lastUpdate;
    }

    public void setLastUpdate(java.util.Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setReplacements(ArrayList<Replacement> replacements) {
        this.replacements = replacements;
    }

    public void setNews(News news) {
        this.news = news;
    }

    @Override
    public String toString() {
        // lastUpdate is not part of the text.
        return "InformationDataSet{" +
                "replacements=" + replacements +
                ", news='" + news + '\'' +
                '}';
    }
}
