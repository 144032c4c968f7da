/*
 * Checks that every atlas region looked up while the splash screen loads and GameAssets finishes
 * exists in the shipped atlases. The asset manager's TextureAtlas loader is replaced by one that
 * builds RecordingAtlas objects. Each lookup on those atlases that comes back null or empty adds
 * its name to the shared missing list. The test then runs the splash screen's first show, finishes
 * loading, completes GameAssets and loads the sounds, and expects the list to be empty.
 */
package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ad.util.SoundManager;
import app.screen.SplashScreen;
import net.lannetec.farkle.dice.GameHost;

/** The shipped atlases, fonts and sounds hold everything the splash screen and GameAssets look up. */
@RunWith(RobolectricTestRunner.class)
public class GameAssetsTest {
    /** Each name, with its index if one was asked for, that a lookup found no region for. */
    private final List<String> missing = new ArrayList<>();

    /** A TextureAtlas that notes the lookups it can't answer. */
    private class RecordingAtlas extends TextureAtlas {
        RecordingAtlas(FileHandle file, boolean flip) {
            super(file, flip);
        }

        /**
         * Records the name when the lookup returned null or an empty Array, and returns the result
         * unchanged so callers see normal atlas behaviour. For example, a failed findRegion("x",
         * 2) records "x#2".
         */
        private <T> T note(T found, String name) {
            if (found == null || found instanceof Array && ((Array<?>) found).isEmpty()) missing.add(name);
            return found;
        }

        /**
         * Each override calls the superclass lookup and passes its result through note. The
         * indexed forms record the name with "#" and the index appended.
         */
        @Override
        public AtlasRegion findRegion(String name) {
            return note(super.findRegion(name), name);
        }

        @Override
        public AtlasRegion findRegion(String name, int index) {
            return note(super.findRegion(name, index), name + "#" + index);
        }

        /**
         * findRegions and createSprites return an empty Array rather than null when nothing
         * matches, which is why note also checks isEmpty.
         */
        @Override
        public Array<AtlasRegion> findRegions(String name) {
            return note(super.findRegions(name), name);
        }

        @Override
        public Sprite createSprite(String name) {
            return note(super.createSprite(name), name);
        }

        @Override
        public Sprite createSprite(String name, int index) {
            return note(super.createSprite(name, index), name + "#" + index);
        }

        @Override
        public Array<Sprite> createSprites(String name) {
            return note(super.createSprites(name), name);
        }
    }

    @Test
    public void splashLoadsEveryRegionFontAndSound() throws Exception {
        GameHost host = new GameHost().launch();
        try {
            FarkleGame game = host.game();
            GameAssets assets = new GameAssets(game);
            // Every atlas the manager loads after this call is built as a RecordingAtlas, so its
            // lookups are recorded.
            game.assetManager.setLoader(TextureAtlas.class, new SynchronousAssetLoader<TextureAtlas, TextureAtlasLoader.TextureAtlasParameter>(new InternalFileHandleResolver()) {
                @Override
                public TextureAtlas load(AssetManager manager, String fileName, FileHandle file, TextureAtlasLoader.TextureAtlasParameter parameter) {
                    return new RecordingAtlas(file, parameter.flip);
                }

                @Override
                @SuppressWarnings("rawtypes")
                public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TextureAtlasLoader.TextureAtlasParameter parameter) {
                    // No dependencies are declared, so the manager queues no page textures. The
                    // TextureAtlas constructor loads the pages itself from the file.
                    return null;
                }
            });
            // The splash screen's steps: its own lookups in FarkleLoad, then FarkleCommon, fonts and sounds.
            new SplashScreen(game).onFirstShow();
            // Blocks until every queued asset has loaded, so updateLoading below is expected to
            // report completion in one call.
            game.assetManager.finishLoading();
            assertTrue(assets.updateLoading(game));
            SoundManager.load(game);
            // Comparing string forms means a failure message lists the missing names, and "[]"
            // means none were recorded.
            assertEquals("regions the atlases lack", "[]", missing.toString());
        } finally {
            host.stop();
        }
    }
}
