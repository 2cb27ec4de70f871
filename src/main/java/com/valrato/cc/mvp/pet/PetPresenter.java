/*
 * Keeps the user's pets as the JSON objects the server returned, plus the index of the shown one.
 * getPetInfo fills that list, lastPet and nextPet move the index round it as a ring, and
 * updateData writes the screen's edited copy back at the index. The other calls are one-off
 * requests whose replies go straight to the view; each callback first checks that a view is still
 * attached. Failures and check replies go through the shared Callback. Star positions are worked
 * out locally from five fixed dimension slots in random order.
 */
package com.valrato.cc.mvp.pet;

import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.model.PetFeedModel;
import com.valrato.cc.model.PetFoodModel;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc5.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pet home's presenter: loads the user's pets (getPetMainInfo, "list") and switches between
 * them, feeds the shown pet (petFeed), renames it (editPetName), collects its stars
 * (collectPetStar) and the foods of the backpack (getPetFoodList, collectPetFood).
 */
public class PetPresenter extends BasePresenter<PetContract.PetView> {

    /** Where stars may sit around the pet (x, y dimension resources); each refresh shuffles them. */
    private static final int[][] STAR_SLOTS = {{R.dimen.x40, R.dimen.x100}, {R.dimen.x60, R.dimen.x304},
            {R.dimen.x530, R.dimen.x100}, {R.dimen.x500, R.dimen.x304}, {R.dimen.x250, R.dimen.x40}};

    /**
     * Refilled only by a reply with a non-empty "list"; a reply without pets leaves the previous
     * ones in place.
     */
    private final List<JSONObject> pets = new ArrayList<>();
    /**
     * Kept between loads, so a reload without elfId shows the same position again.
     */
    private int index;
    /**
     * The guide is shown at most once per presenter, even if later replies still carry "newLead"
     * 1.
     */
    private boolean leadShown;

    public PetPresenter(PetContract.PetView view) {
        attachView(view);
    }

    /** type 0: load and show the current pet; 1: reload and show the pet elfId (e.g. after it leveled up). */
    public void getPetInfo(int type, final String elfId) {
        ApiClient.getInstance().getPetMainInfo(type, elfId, new Callback() {
            @Override
            public void success(JSONObject response) {
                PetContract.PetView view = getView();
                if (view == null) {
                    return;
                }
                JSONArray list = response.optJSONArray("list");
                // A missing or empty list hands the whole reply (with "luckCityUrl") to setNoPet
                // and leaves pets and index untouched.
                if (list == null || list.length() == 0) {
                    view.setNoPet(response);
                    return;
                }
                pets.clear();
                for (int i = 0; i < list.length(); i++) {
                    pets.add(list.optJSONObject(i));
                    // With several matches the last one wins; an empty elfId leaves index at its
                    // old value.
                    if (!TextUtils.isEmpty(elfId) && elfId.equals(list.optJSONObject(i).optString("elfId"))) {
                        index = i;
                    }
                }
                // Pulls back an index left over from a longer earlier list: index 3 with two pets
                // now becomes 1.
                index = Math.min(index, pets.size() - 1);
                view.setLuckyCity(response.optString("luckCityUrl"));
                // The single or several pets state is set before setPetInfo shows the pet.
                if (pets.size() == 1) {
                    view.setOnlyOnePet();
                } else {
                    view.setNotOnePet();
                }
                view.setPetInfo(pets.get(index));
                if (response.optInt("newLead") == 1 && !leadShown) {
                    leadShown = true;
                    view.setNewLead(response);
                }
            }
        });
    }

    /** Keeps the screen's changed copy of the shown pet for later switching. */
    public void updateData(JSONObject petInfo) {
        if (index < pets.size()) {
            // Before any load pets is empty, so nothing is stored.
            pets.set(index, petInfo);
        }
    }

    public void lastPet() {
        showPet(index - 1);
    }

    public void nextPet() {
        showPet(index + 1);
    }

    private void showPet(int position) {
        if (pets.isEmpty() || getView() == null) {
            return;
        }
        // Wraps both ways: with 3 pets, lastPet from 0 gives (-1+3)%3 = 2 and nextPet from 2 gives
        // (3+3)%3 = 0; this holds because position is never more than one step outside the range.
        index = (position + pets.size()) % pets.size();
        getView().setPetInfo(pets.get(index));
    }

    /** Places the shown pet's stars on randomly chosen slots. */
    public void getStarPositions() {
        PetContract.PetView view = getView();
        if (view == null) {
            return;
        }
        // Copied into a list because shuffle needs a List; STAR_SLOTS itself keeps its order.
        List<int[]> slots = new ArrayList<>();
        Collections.addAll(slots, STAR_SLOTS);
        Collections.shuffle(slots);
        // Row 0 holds the x values and row 1 the y values; column i is the i-th star, five columns
        // for the five slots.
        float[][] positions = new float[2][slots.size()];
        for (int i = 0; i < slots.size(); i++) {
            // The view turns each dimension resource into its pixel size.
            positions[0][i] = view.getStarPosition(slots.get(i)[0]);
            positions[1][i] = view.getStarPosition(slots.get(i)[1]);
        }
        view.showStarPositions(positions);
    }

    /**
     * The tapped star's view is passed back with the reply so the screen knows which star was
     * collected.
     */
    public void collectStar(String starId, String elfId, final TextView starView) {
        ApiClient.getInstance().collectPetStar(starId, elfId, new Callback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    getView().getStar(response.optString("message"), starView);
                }
            }
        });
    }

    public void editName(String name, String elfId) {
        ApiClient.getInstance().editPetName(elfId, name, new Callback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    getView().onEditNameSuccess(response.optString("message"));
                }
            }

            // This override sends errors to onEditNameFail instead of showMessage; Callback.check
            // calls fail, so a check reply also arrives here, carrying the login prompt.
            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().onEditNameFail(message);
                }
            }
        });
    }

    public void getPetFeed(String elfId) {
        // An empty elfId sends no request, and the view gets no reply at all.
        if (TextUtils.isEmpty(elfId)) {
            return;
        }
        ApiClient.getInstance().petFeed(elfId, new Callback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    getView().feedPet(new Gson().fromJson(response.toString(), PetFeedModel.class));
                }
            }
        });
    }

    public void getFoodList() {
        ApiClient.getInstance().getPetFoodList(new Callback() {
            @Override
            public void success(JSONObject response) {
                PetContract.PetView view = getView();
                if (view == null) {
                    return;
                }
                JSONArray list = response.optJSONArray("list");
                // A missing "list" gives an empty list, so setFoodList is not handed null in that
                // case.
                List<PetFoodModel> foods = list == null ? new ArrayList<PetFoodModel>()
                        : new Gson().<List<PetFoodModel>>fromJson(list.toString(), new TypeToken<List<PetFoodModel>>() {
                        }.getType());
                // optInt gives 0 when the reply has no "foodNum".
                view.setFoodNum(response.optInt("foodNum"));
                view.setFoodList(foods);
            }
        });
    }

    public void collectFood(String foodType) {
        ApiClient.getInstance().collectPetFood(foodType, new Callback() {
            @Override
            public void success(JSONObject response) {
                if (getView() != null) {
                    getView().setCollectMessage(response.optString("message"));
                }
            }
        });
    }

    /** Refusals and network errors are shown by the screen's showMessage. */
    private abstract class Callback extends ApiCallback {
        /**
         * Shared by every request above that does not override fail: errors show through
         * showMessage, or are dropped once the view is detached.
         */
        @Override
        public void fail(String message) {
            if (getView() != null) {
                getView().showMessage(message);
            }
        }

        @Override
        public void check(String message) {
            // The server's check text is ignored; the fixed login prompt goes through fail
            // instead.
            fail("请先登录");
        }
    }
}
