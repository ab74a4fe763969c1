/*
 * Nine GET endpoints each return a JSON array that Retrofit decodes into a list of the matching
 * model. Two form-encoded POSTs send the device token and email: one registers the device, the
 * other checks the subscription. Each method returns an unstarted Call, so callers choose whether
 * to run it synchronously or asynchronously.
 */
package org.calritor.calritor;

import java.util.List;

import org.calritor.calritor.models.Church;
import org.calritor.calritor.models.Contact;
import org.calritor.calritor.models.Date;
import org.calritor.calritor.models.Department;
import org.calritor.calritor.models.Infos;
import org.calritor.calritor.models.Member;
import org.calritor.calritor.models.Mission;
import org.calritor.calritor.models.Pastor;
import org.calritor.calritor.models.Region;
import org.calritor.calritor.models.ResponseAddDevice;
import org.calritor.calritor.models.ResponseSubscribed;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Retrofit description of the web API. Paths are relative to the base URLs ending in "api/".
 */
public interface WebService {
    /**
     * Paths have no leading slash on purpose. Retrofit would resolve "/regions" against the host
     * and drop the api/ part of the base URL.
     */
    @GET("regions")
    Call<List<Region>> getRegions();

    @GET("churches")
    Call<List<Church>> getChurches();

    /**
     * SplashActivityTest expects this path to be requested, together with regions and churches,
     * when the pastor data set is retried.
     */
    @GET("pastors")
    Call<List<Pastor>> getPastors();

    @GET("departments")
    Call<List<Department>> getDepartments();

    @GET("members")
    Call<List<Member>> getMembers();

    @GET("dates")
    Call<List<Date>> getDates();

    @GET("infos")
    Call<List<Infos>> getInfos();

    /**
     * The path is "missionaries", but the body decodes into Mission objects.
     */
    @GET("missionaries")
    Call<List<Mission>> getMissionaries();

    /**
     * The response decodes into Contact objects.
     */
    @GET("contacts")
    Call<List<Contact>> getContacts();

    /**
     * Registers the device; each fetched_* value is 1 when that data set is stored, else 0.
     */
    @FormUrlEncoded
    @POST("devices")
    Call<ResponseAddDevice> addDevice(@Field("token") String token,
                                      @Field("user_id") int userId,
                                      @Field("operator") String operator,
                                      @Field("model") String model,
                                      @Field("os_version") String osVersion,
                                      @Field("email") String email,
                                      @Field("fetched_department_churches") int fetchedDepartmentChurches,
                                      @Field("fetched_office_bearers") int fetchedOfficeBearers,
                                      @Field("fetched_dates") int fetchedDates,
                                      @Field("fetched_infos") int fetchedInfos,
                                      @Field("fetched_missionaries") int fetchedMissionaries,
                                      @Field("fetched_contacts") int fetchedContacts,
                                      @Field("fetched_pastors") int fetchedPastors);

    /**
     * Sends only the token and email as form fields. The result comes back in ResponseSubscribed.
     */
    @FormUrlEncoded
    @POST("subscription")
    Call<ResponseSubscribed> checkUserSubscription(@Field("token") String token,
                                                   @Field("email") String email);
}
