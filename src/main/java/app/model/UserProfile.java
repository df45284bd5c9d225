/*
 * Firebase-mapped user record whose fields bind to lowercase database keys. The full constructor
 * starts a profile with zeroed scores and consumption and stamps it with the current time. toMap
 * writes the same keys back, so a saved map reads into the annotated fields.
 */
package app.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * User model
 */
public class UserProfile {

    public String uid;
    public String name;
    public String email;
    public String photoUrl;
    public String code;
    /**
     * The annotation sets the database key, and toMap must use the identical string or writes and
     * reads would use different keys.
     */
    @PropertyName("dailygoal")
    public Double dailyGoal;
    @PropertyName("teamid")
    public String teamId;
    @PropertyName("teamname")
    public String teamName;
    @PropertyName("todayscore")
    public Double todayScore;
    @PropertyName("todayscore2")
    public Integer todayScore2;
    @PropertyName("todayconsumption")
    public Double todayConsumption;
    @PropertyName("totalconsumption")
    public Double totalConsumption;
    @PropertyName("totalscore")
    public Double totalScore;
    @PropertyName("totalscore2")
    public Integer totalScore2;
    public boolean validated;

    @PropertyName("datecreated")
    public String dateCreated;
    @PropertyName("datesync")
    public String dateSynced;

    /**
     * Firebase needs a no-argument constructor to deserialize, and the boxed fields stay null
     * until they are mapped.
     */
    public UserProfile() {
    }

    public UserProfile(String uid, String name, String email, String photoUrl, String code, String teamid, String teamname, Double dailygoal) {
        this.uid = uid;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
        this.code = code;
        this.dailyGoal = dailygoal;

        this.teamId = teamid;
        this.teamName = teamname;

        // Every counter starts at zero, so none is null on a new profile.
        this.todayScore = 0d;
        this.todayScore2 = 0;
        this.todayConsumption = 0d;
        this.totalConsumption = 0d;
        this.totalScore = 0d;
        this.totalScore2 = 0;

        this.validated = false;

        // The pattern gives local time on a 24-hour clock in nineteen characters, and the two Date
        // calls can fall in different seconds.
        this.dateCreated = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
        this.dateSynced = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
    }

    /**
     * Firebase mapping ignores this method, and null fields go into the map as null values, which
     * HashMap allows.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("name", name);
        result.put("email", email);
        result.put("photoUrl", photoUrl);
        result.put("code", code);

        result.put("dailygoal", dailyGoal);
        result.put("teamid", teamId);
        result.put("teamname", teamName);

        result.put("todayscore", todayScore);
        result.put("todayscore2", todayScore2);
        result.put("todayconsumption", todayConsumption);
        result.put("totalconsumption", totalConsumption);
        result.put("totalscore", totalScore);
        result.put("totalscore2", totalScore2);

        result.put("validated", validated);
        result.put("datecreated", dateCreated);
        result.put("datesync", dateSynced);

        return result;
    }
}
