/*
 * Groups referral, site and reward point settings in one object.
 */
package com.alrovik.models;

public class MainSiteSettings {

    public Referral referrals;
    public SiteSettings sitesettings;
    public RewardPoint rewardPoint;

}
