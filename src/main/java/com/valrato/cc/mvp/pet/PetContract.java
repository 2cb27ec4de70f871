package com.valrato.cc.mvp.pet;

import android.widget.TextView;

import com.valrato.cc.model.PetFeedModel;
import com.valrato.cc.model.PetFoodModel;

import org.json.JSONObject;

import java.util.List;

/**
 * The pet home screen as its presenter (PetPresenter) drives it.
 */
public interface PetContract {

    interface PetView {
        /** [0] = x, [1] = y margins of each star of the shown pet, in order. */
        void showStarPositions(float[][] starPosition);

        void onEditNameSuccess(String message);

        void onEditNameFail(String message);

        /** First visit: shows the guide (the reply holds "luckCityUrl"). */
        void setNewLead(JSONObject newLead);

        /** The user has no pet (the reply holds "luckCityUrl", where one can be bought). */
        void setNoPet(JSONObject luckCityUrl);

        /**
         * Gets one entry of the reply's "list": the pet now shown, also after a switch.
         */
        void setPetInfo(JSONObject s);

        void setLuckyCity(String s);

        /**
         * Called when the list holds exactly one pet; setNotOnePet is called when it holds more.
         */
        void setOnlyOnePet();

        void setNotOnePet();

        void setFoodNum(int num);

        void setFoodList(List<PetFoodModel> list);

        void showMessage(String message);

        void feedPet(PetFeedModel feedInfo);

        void setCollectMessage(String s);

        /**
         * s is the collect reply's "message"; starView is the star that was collected.
         */
        void getStar(String s, TextView starView);

        /** The pixel size of the dimension resource r. */
        int getStarPosition(int r);
    }
}
