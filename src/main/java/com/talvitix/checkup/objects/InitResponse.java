/*
 * Holds the user details and many reference lists of an init response, with small lookup helpers
 * on top. Each helper scans one list front to back and returns the first match, so list order
 * decides ties. The car helpers read and change vwCar in place, so every holder of this object
 * sees those changes; each helper needs its list to be non-null.
 */
package com.talvitix.checkup.objects;

import com.talvitix.checkup.models.AccidentType;
import com.talvitix.checkup.models.CarDetail;
import com.talvitix.checkup.models.Company;
import com.talvitix.checkup.models.DriverLicenseType;
import com.talvitix.checkup.models.EventType;
import com.talvitix.checkup.models.PersonalDetails;
import com.talvitix.checkup.models.Phone;
import com.talvitix.checkup.models.Principal;
import com.talvitix.checkup.models.ServiceProviderFinding;
import com.talvitix.checkup.models.ServiceProviderTicketNewStatus;
import com.talvitix.checkup.models.ServiceProviderType;
import com.talvitix.checkup.models.ServiceProviderTypeWithCity;
import com.talvitix.checkup.models.SuggestionBoxMailList;
import com.talvitix.checkup.models.banners;

import java.util.List;

public class InitResponse {
    public PersonalDetails vwUserDetail;
    public java.util.List<Phone> Phone;
    public java.util.List<AccidentType> AccidentType;
    public java.util.List<ServiceProviderFinding> serviceProviderFinding;
    public java.util.List<CarDetail> vwCar;
    public java.util.List<SuggestionBoxMailList> SuggestionBoxMailList;
    public java.util.List<banners> banners;
    public java.util.List<City> City;
    public java.util.List<Purchase> Purchase;
    public java.util.List<DriverLicenseType> tblDriverLicenseType;
    public java.util.List<ServiceProviderType> serviceType;
    public java.util.List<ServiceProviderTypeWithCity> serviceTypeWithCity;
    public List<City> serviceProvidersTireShop_city;
    public List<ServiceProviderTicketNewStatus> serviceProviderTicketNewStatus;
    public java.util.List<Company> Companies;
    public java.util.List<EventType> EventTypes;
    public java.util.List<Principal> Principals;
    public EnvironmentLists EnvironmentLists;

    /** The pick lists of the environment event report. */
    public static class EnvironmentLists {
        public java.util.List<EventType> EventTypes, EventSubjects, ReportSources, ReportTo, DamageDetails, ImmediateActions, ImmediateActionStatuses;
    }

    /**
     * Returns the first car flagged defaultCar, or null when none is flagged or the list is empty.
     */
    public CarDetail getDefaultCar(){
        for (int i = 0; i < vwCar.size(); i++) {
            if (vwCar.get(i).defaultCar)
                return vwCar.get(i);
        }
        return null;
    }
    /**
     * Falls back to 0 when no car is flagged, so with cars A and B both unflagged it yields A's
     * index; on an empty list 0 is not a valid index.
     */
    public int getDefaultCarIndex(){
        for (int i = 0; i < vwCar.size(); i++) {
            if (vwCar.get(i).defaultCar)
                return i;
        }
        return 0;
    }

    /**
     * Replaces the entry whose Id equals ncar.Id with ncar and clears defaultCar on all others;
     * ncar's own defaultCar is left as given. If no Id matches, every car ends up unflagged and
     * ncar is not added.
     */
    public void setDefaultCar(CarDetail ncar) {
        for (int i = 0; i < vwCar.size(); i++) {
            if (vwCar.get(i).Id.compareTo(ncar.Id) == 0) {
                vwCar.set(i, ncar);
            } else
                vwCar.get(i).defaultCar = false;
        }
    }

    /**
     * Returns the first banner with campaignType 101, or null if none matches.
     */
    public banners getMainBanner() {
        for (int i = 0; i < banners.size(); i++) {
            if (banners.get(i).campaignType == 101)
                return banners.get(i);
        }
        return null;
    }

    /**
     * Same scan as getMainBanner but matching campaignType 102.
     */
    public banners getSearchNavigateBanner() {
        for (int i = 0; i < banners.size(); i++) {
            if (banners.get(i).campaignType == 102)
                return banners.get(i);
        }
        return null;
    }

    /**
     * Linear search of Phone by Id; returns null when no entry matches.
     */
    public Phone getPhoneById(int id) {
        for (int i = 0; i < Phone.size(); i++) {
            if (Phone.get(i).Id == id)
                return Phone.get(i);
        }
        return null;
    }
}
