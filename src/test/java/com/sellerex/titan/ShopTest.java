/*
 * Follows a pass bought at the test server into the game's shop items and through a claim in two
 * steps. The purchase is made for the logged-in player, and the game learns of it through SDK
 * callbacks whose latest values GameRun.kept returns under "shop" and "claims". Claiming puts the
 * server item into CLAIM_IN_PROGRESS with a claim token, and the item moves from the game's shop
 * items to its claims. Completing the claim with that token removes the item from the inventory
 * and then from the game's claims.
 */
package com.sellerex.titan;

import static com.sellerex.titan.GameRun.await;
import static com.sellerex.titan.GameRun.post;
import static org.junit.Assert.assertEquals;

import com.sellerex.id.IdShopClaimInProgress;
import com.sellerex.id.IdShopProduct;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pass bought in the store reaches the game as a shop item, and the game claims it from the server. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Rule
    public final GameRun run = new GameRun();

    @Test
    public void boughtPassReachesTheGameAndIsClaimed() throws Exception {
        run.preload();
        run.logIn("ann@test.example");
        run.bridge.requestProfileInfo(); // as the game does after a login: the profile with its shop items
        run.awaitGame("friends 0");
        run.bridge.setOnline(true);
        run.server.purchase("ann@test.example", "squad_pass_7", "Squad Pass", "squad");
        // The null check comes first because the game may not yet have received any shop list.
        await("the pass in the game's shop items", () -> GameRun.kept("shop") != null && ((Object[]) GameRun.kept("shop")).length == 1);
        IdShopProduct pass = ((IdShopProduct[]) GameRun.kept("shop"))[0];
        assertEquals("squad_pass_7", pass.getProductId());
        assertEquals(1, pass.getQuantity());

        run.bridge.claimShopItem("squad_pass_7");
        String result = run.awaitGame("claimShopItemResult product=squad_pass_7");
        // Cuts the token out of the callback text: "... claim=abc error=" gives abc. The pattern
        // needs a space before claim= and error= after the token.
        String claim = result.replaceAll(".* claim=(\\S+) error=.*", "$1");
        String ann = run.token("ann@test.example");
        // Ann's inventory holds one item at this point, so index 0 is the pass.
        JSONObject item = post("inventory/v2/items.list", "", ann).getJSONArray("items").getJSONObject(0);
        assertEquals("CLAIM_IN_PROGRESS", item.getJSONObject("status").getString("status"));
        // The server's claim token must match the one the game received.
        assertEquals(claim, item.getJSONObject("status").getString("claimToken"));
        // Both lists are read in one condition, because the item leaves the shop items as it joins
        // the claims.
        await("the claim in the game's shop items", () -> ((Object[]) GameRun.kept("claims")).length == 1
                && ((Object[]) GameRun.kept("shop")).length == 0);
        assertEquals(claim, ((IdShopClaimInProgress[]) GameRun.kept("claims"))[0].getClaimToken());

        run.bridge.completeClaimShopItem(claim);
        run.awaitGame("completeClaimShopItemResult claim=" + claim + " error=");
        // Completing the claim empties the inventory at the server, and the game's claims list
        // follows after a delay.
        assertEquals(0, post("inventory/v2/items.list", "", ann).getJSONArray("items").length());
        await("no claim left in the game's shop items", () -> ((Object[]) GameRun.kept("claims")).length == 0);
    }
}
