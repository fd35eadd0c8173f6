/*
 * Drives the TalnetroVents plug-in end to end by sending text lines to the stubbed Server and
 * checking what it prints: messages, teleports, sounds, menus and whether each event was
 * cancelled. Each test gets a new Server in its own temporary folder, so saved data starts empty
 * unless a test stops and starts again on that folder. The helpers build on each other:
 * trapdoorVent registers a trapdoor, vent adds its exit, and insideA links two vents and leaves
 * the player in A's menu.
 */
package com.talnetro.vents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stand-in server loads the plug-in from target/classes and the player acts as at its console. */
class TalnetroVentsTest {
    private static final String MENU_OPENS = "open Havalandirma";

    /**
     * JUnit gives each test a new empty folder, which the Server uses as its root.
     */
    @TempDir
    File dir;
    private Server server;

    /**
     * Called again after server.stop() to restart on the same folder, so the saved config.yml is
     * read back.
     */
    @BeforeEach
    void start() throws Exception {
        server = new Server(dir);
        // Needs the compiled plug-in and its plugin.yml in target/classes, so the project must be
        // built before testing.
        server.load(new File("target/classes"));
    }

    /**
     * Skips empty outputs and ends each other one with a newline; tests that compare one line
     * exactly use server.run instead.
     */
    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            String printed = server.run(line);
            if (!printed.isEmpty()) out.append(printed).append('\n');
        }
        return out.toString();
    }

    // A vent on the trapdoor at x 64 3, created from beside it, without an exit point.
    private String trapdoorVent(String name, int x) {
        // op is needed because the player starts without operator rights. The trapdoor's centre
        // (x+0.5, 64.5, 3.5) is about 3.04 blocks from the feet at (x+0.5, 64, 0.5).
        return run("op", "setblock " + x + " 64 3 IRON_TRAPDOOR", "tp " + x + ".5 64 0.5 90 10", "look " + x + " 64 3",
                "/vent create " + name);
    }

    // The same vent with its exit where the player stands.
    private String vent(String name, int x) {
        // The exit saved is the spot trapdoorVent left the player at, (x+0.5, 64, 0.5) with yaw 90
        // and pitch 10.
        return trapdoorVent(name, x) + run("/vent setexit " + name);
    }

    // Vents A (x 0) and B (x 20), linked, with the player inside A and its menu open.
    private void insideA() {
        vent("A", 0);
        vent("B", 20);
        // The first interact enters A through its trapdoor; the second, on no block, opens the
        // menu of the vent the player is in.
        run("/vent bagla A B", "interact 0 64 3", "interact");
    }

    @Test
    void enableWritesDefaultConfigAndDisableSavesIt() throws Exception {
        Path config = dir.toPath().resolve("plugins/TalnetroVents/config.yml");
        assertTrue(Files.exists(config));
        assertTrue(server.output().contains("[TalnetroVents] TalnetroVents başarıyla aktif edildi!"));
        // Deleting the file first shows that onDisable writes it again.
        Files.delete(config);
        server.stop();
        assertTrue(Files.exists(config));
        assertTrue(server.output().endsWith("[TalnetroVents] TalnetroVents devre dışı bırakıldı."));
    }

    @Test
    void helpForNoOrUnknownSubcommand() {
        assertTrue(run("op", "/vent").contains("/vent create <isim> - Baktigin demir kapagi kaydeder."));
        assertTrue(run("/vent nope").contains("/vent delete <isim> - Venti siler."));
    }

    @Test
    void consoleAndPlayersWithoutPermissionAreRefused() {
        // Lines without a slash come from the console; lines with one come from the player, who is
        // not yet an operator.
        assertEquals("[console] [TalnetroVents] Bu komutu sadece oyuncular kullanabilir.", server.run("vent list"));
        assertEquals("[player] [TalnetroVents] Bu komutu kullanma yetkin yok.", server.run("/vent list"));
    }

    @Test
    void createRegistersTheTrapdoorLookedAt() {
        assertTrue(vent("A", 0).contains("A venti olusturuldu."));
        assertTrue(run("/vent list").contains("- A | Konum hazir"));
    }

    @Test
    void createRefusals() {
        vent("A", 0);
        run("setblock 3 64 3 IRON_TRAPDOOR", "tp 3.5 64 0.5");
        assertTrue(run("/vent create").contains("Kullanim: /vent create <isim>"));
        // A name containing a dot gets the same usage message as a missing name.
        assertTrue(run("look 3 64 3", "/vent create a.b").contains("Kullanim: /vent create <isim>"));
        // The block at 4 64 3 is air, which getTargetBlockExact reports as no block.
        assertTrue(run("look 4 64 3", "/vent create C").contains("Bir demir kapaga bakmalisin."));
        // From z -3 the trapdoor's centre is about 6.52 blocks away, which the plug-in treats as
        // not looking at one.
        assertTrue(run("look 3 64 3", "tp 3.5 64 -3", "/vent create C").contains("Bir demir kapaga bakmalisin."));
        assertTrue(run("tp 3.5 64 0.5", "/vent create A").contains("Bu isimde bir vent zaten var."));
        // From (3.5, 64, 0.5), A's trapdoor centre is about 4.27 blocks away and in reach, so this
        // refusal comes from the trapdoor already being registered.
        assertTrue(run("look 0 64 3", "/vent create C").contains("Bu kapak zaten bir vente kayitli."));
        assertFalse(run("/vent list").contains("C |"));
    }

    @Test
    void setExitStoresPositionAndFacing() {
        vent("A", 0);
        assertTrue(run("tp 7 60 7 180 -20", "/vent setexit A").contains("A ventinin gizli konumu kaydedildi."));
        assertTrue(run("interact 0 64 3").contains("teleport world 7.0 60.0 7.0 180.0 -20.0"));
    }

    @Test
    void setExitRefusals() {
        assertTrue(run("op", "/vent setexit").contains("Kullanim: /vent setexit <isim>"));
        assertTrue(run("/vent setexit X").contains("Bu isimde bir vent bulunamadi."));
    }

    @Test
    void linkConnectsBothWaysOnce() {
        vent("A", 0);
        vent("B", 20);
        // The reversed link still reports success, yet each vent lists the other just once.
        assertTrue(run("/vent bagla A B", "/vent bagla B A").contains("A ile B birbirine baglandi."));
        String list = run("/vent list");
        assertTrue(list.contains("- A | Konum hazir\n[player]   Baglantilar: B\n"));
        assertTrue(list.contains("- B | Konum hazir\n[player]   Baglantilar: A\n"));
    }

    @Test
    void linkRefusals() {
        vent("A", 0);
        vent("a", 10);
        trapdoorVent("N", 20);
        assertTrue(run("/vent bagla A").contains("Kullanim: /vent bagla <vent1> <vent2>"));
        assertTrue(run("/vent bagla X A").contains("X adinda bir vent yok."));
        assertTrue(run("/vent bagla A X").contains("X adinda bir vent yok."));
        assertTrue(run("/vent bagla N A").contains("Once /vent setexit N kullanmalisin."));
        assertTrue(run("/vent bagla A N").contains("Once /vent setexit N kullanmalisin."));
        assertTrue(run("/vent bagla A A").contains("Bir venti kendisine baglayamazsin."));
        assertTrue(run("/vent bagla A a").contains("A ile a birbirine baglandi."));
    }

    @Test
    void unlinkRemovesBothWaysAndWritesNoUnknownVent() {
        vent("A", 0);
        vent("B", 20);
        run("/vent bagla A B");
        assertTrue(run("/vent unlink A B").contains("A ile B arasindaki baglanti kaldirildi."));
        // The list still ends with only A and B, so unlinking the unknown names x and y wrote no
        // entries for them.
        assertTrue(run("/vent unlink x y", "/vent list").endsWith(
                "- A | Konum hazir\n[player]   Baglantilar: Yok\n[player] - B | Konum hazir\n"
                        + "[player]   Baglantilar: Yok\n[player] ----------------------------------------\n"));
    }

    @Test
    void listShowsMissingExitOrNoVents() {
        assertTrue(run("op", "/vent list").contains("Henuz kayitli vent yok."));
        trapdoorVent("A", 0);
        assertTrue(run("/vent list").contains("- A | Konum ayarlanmamis\n[player]   Baglantilar: Yok"));
    }

    @Test
    void deleteRemovesVentLinksAndWhoIsInside() {
        insideA();
        assertTrue(run("/vent delete A").contains("A venti silindi."));
        assertTrue(run("/vent list").contains("- B | Konum hazir\n[player]   Baglantilar: Yok"));
        // Deleting A also let the player out, since interacting on no block is no longer
        // cancelled.
        assertTrue(run("interact").contains("PlayerInteractEvent not cancelled"));
        assertTrue(run("/vent delete").contains("Kullanim: /vent delete <isim>"));
        assertTrue(run("/vent delete A").contains("Bu isimde bir vent bulunamadi."));
    }

    @Test
    void deleteLeavesVentsWhoseNameDiffersInCase() {
        vent("a", 10);
        insideA();
        // Deleting a leaves A in place with the player still inside it, because the two names
        // differ only in case.
        run("/vent delete a");
        assertTrue(run("interact").contains(MENU_OPENS));
    }

    @Test
    void enterHidesThePlayerAtTheExitPoint() {
        vent("A", 0);
        String out = run("interact 0 64 3");
        assertTrue(out.startsWith("sound BLOCK_CHEST_OPEN volume 1.0 pitch 1.0\nteleport world 0.5 64.0 0.5 90.0 10.0\n"));
        assertTrue(out.contains("PlayerInteractEvent cancelled"));
        assertTrue(run("interact").contains(MENU_OPENS));
    }

    @Test
    void enterWithoutExitOrOnOtherBlocks() {
        trapdoorVent("A", 0);
        run("setblock 4 64 3 IRON_TRAPDOOR", "setblock 8 64 3 BARRIER");
        assertEquals("[player] [TalnetroVents] Bu ventin gizli konumu ayarlanmamis.\nPlayerInteractEvent cancelled",
                server.run("interact 0 64 3"));
        assertEquals("PlayerInteractEvent not cancelled", server.run("interact"));
        assertEquals("PlayerInteractEvent not cancelled", server.run("interact 4 64 3"));
        assertEquals("PlayerInteractEvent not cancelled", server.run("interact 8 64 3"));
    }

    @Test
    void menuListsLinkedVentsAndTheDoor() {
        insideA();
        String menu = run("interact");
        assertTrue(menu.contains("slot 0: COMPASS \"B Ventine Git\"\n  slot 1: GRAY_STAINED_GLASS_PANE \" \"\n"));
        assertTrue(menu.contains("slot 13: GRAY_STAINED_GLASS_PANE \" \"\n"));
        assertTrue(menu.contains("slot 21: GRAY_STAINED_GLASS_PANE \" \"\n  slot 22: OAK_DOOR \"Ventten Cik\"\n"));
    }

    @Test
    void menuSkipsLinksWithoutExitAndShowsBarrierWhenNoneIsLeft() throws Exception {
        insideA();
        server.stop();
        Path config = dir.toPath().resolve("plugins/TalnetroVents/config.yml");
        String yaml = Files.readString(config);
        // Cuts the text from the last "    hide:" up to the last "    links:", which the test
        // expects to remove B's exit while keeping its links.
        Files.writeString(config, yaml.substring(0, yaml.lastIndexOf("    hide:")) + yaml.substring(yaml.lastIndexOf("    links:")));
        start();
        // The restarted Server has a new air-only world and a new player, so the trapdoor is
        // placed again and A is entered again.
        String menu = run("setblock 0 64 3 IRON_TRAPDOOR", "interact 0 64 3", "interact");
        assertTrue(menu.contains("slot 0: GRAY_STAINED_GLASS_PANE"));
        assertTrue(menu.contains("slot 13: BARRIER \"Bagli Vent Yok\""));
    }

    @Test
    void menuShowsAtMostEighteenTargets() {
        vent("A", 0);
        for (int i = 1; i <= 20; i++) {
            vent("T" + i, 10 * i);
            run("/vent bagla A T" + i);
        }
        String menu = run("interact 0 64 3", "interact");
        // Targets fill slots 0 to 17, so T18 is the last one shown and slot 18 is already a pane.
        assertTrue(menu.contains("slot 17: COMPASS \"T18 Ventine Git\"\n  slot 18: GRAY_STAINED_GLASS_PANE"));
        assertTrue(menu.contains("slot 22: OAK_DOOR"));
        assertFalse(menu.contains("T19"));
    }

    @Test
    void travelMovesToTheLinkedVentWithTwoClicks() {
        insideA();
        String out = run("click 0");
        // Clicking B's compass closes the menu, moves the player to B's exit and plays a click at
        // pitch 1.4.
        assertTrue(out.startsWith("close Havalandirma\nteleport world 20.5 64.0 0.5 90.0 10.0\n"
                + "sound BLOCK_WOODEN_BUTTON_CLICK_ON volume 0.6 pitch 1.4\nInventoryClickEvent cancelled"));
        // The second click comes on the third tick after the first, at pitch 1.6.
        assertEquals("", server.run("tick 2"));
        assertEquals("sound BLOCK_WOODEN_BUTTON_CLICK_ON volume 0.6 pitch 1.6", server.run("tick"));
        assertTrue(run("interact").contains("slot 0: COMPASS \"A Ventine Git\""));
    }

    @Test
    void exitDoorLeavesOnTopOfTheTrapdoor() {
        insideA();
        // Leaving puts the player on the trapdoor block's corner one block up, at (0, 65, 3),
        // facing yaw 0 and pitch 0.
        assertTrue(run("click 22").startsWith("close Havalandirma\nteleport world 0.0 65.0 3.0 0.0 0.0\n"
                + "sound BLOCK_CHEST_CLOSE volume 1.0 pitch 1.0\n[player] [TalnetroVents] Ventten ciktin."));
        assertEquals("PlayerInteractEvent not cancelled", server.run("interact"));
    }

    @Test
    void menuLocksEveryClickAndDrag() {
        insideA();
        assertEquals("InventoryClickEvent cancelled", server.run("click own 22"));
        assertEquals("InventoryClickEvent cancelled", server.run("click 5"));
        assertEquals("InventoryDragEvent cancelled", server.run("drag"));
    }

    @Test
    void menuClickAfterTheVentWasDeletedClosesIt() {
        insideA();
        // Drops the delete message and checks the rest: the click only closes the menu.
        assertEquals("close Havalandirma\nInventoryClickEvent cancelled", run("/vent delete A", "click 0").split("\n", 2)[1].trim());
    }

    @Test
    void registeredTrapdoorsCannotBeBroken() {
        vent("A", 0);
        assertTrue(run("break 0 64 3").contains("Bu vent kapagi korumali. Silmek icin /vent delete <isim> kullan.\n"
                + "BlockBreakEvent cancelled"));
        assertEquals("BlockBreakEvent not cancelled", run("setblock 4 64 3 IRON_TRAPDOOR", "break 4 64 3").trim());
    }

    @Test
    void ventsSurviveARestart() throws Exception {
        insideA();
        String before = run("/vent list");
        server.stop();
        start();
        // op runs again for the new player; it prints nothing, so only the two lists are compared.
        assertEquals(before, run("op", "/vent list"));
    }
}
