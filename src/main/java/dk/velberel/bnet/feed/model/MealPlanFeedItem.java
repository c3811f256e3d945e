package dk.velberel.bnet.feed.model;

/**
 * The meal plan of a week. Each meal array holds one text per day, Monday (0) to Sunday (6).
 */
public class MealPlanFeedItem extends FeedItem {
    public String[] Breakfast;
    public String[] Lunch;
    public String[] Afternoon;
    public String[] Dinner;

    public String getBreakfastString(int day) {
        return meal(Breakfast, day);
    }

    public String getLunchString(int day) {
        return meal(Lunch, day);
    }

    public String getAfternoonString(int day) {
        return meal(Afternoon, day);
    }

    public String getDinnerString(int day) {
        return meal(Dinner, day);
    }

    /** The day's text, or null when the plan has none for that day. */
    private static String meal(String[] week, int day) {
        return week != null && day >= 0 && day < week.length ? week[day] : null;
    }
}
