// Stand-in for Forge 47's mod loader and Minecraft 1.20.1's integrated client and server: the host's part only.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.tomlj.Toml;

/**
 * Loads a mod as FML does (construct it, register its event subscribers, load its configs, run common setup and the
 * reload listeners) and runs it in a world of one server level and its client copy, with one player who has joined.
 */
public final class GameHost {
    public final EventBus modBus = new EventBus();
    public final EventBus gameBus = new EventBus();
    public final Minecraft minecraft = new Minecraft();
    public final ServerLevel server = new ServerLevel(1L);
    public final ClientLevel client = new ClientLevel(server, 2L);
    public final ServerPlayer serverPlayer = new ServerPlayer(server);
    public final LocalPlayer player = new LocalPlayer(client);
    /** Each server entity's client copy. */
    private final Map<Entity, Entity> copies = new LinkedHashMap<>();

    /**
     * @param resourcePacks resource packs on top of the mod's own ({@code assets/} inside each)
     * @param dataPacks the world's data packs on top of the mod's own ({@code data/} inside each)
     */
    public GameHost(Class<?> modClass, Path configDir, List<Path> resourcePacks, List<Path> dataPacks) throws Exception {
        String modId = modClass.getAnnotation(Mod.class).value();
        Path modRoot = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId, modBus);
        modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
        registerSubscribers(modClass, modId, modRoot);

        for (ModConfig config : context.configs) {
            Path file = configDir.resolve(config.getFileName());
            // A missing file is read as empty and never written; Forge creates it filled with the
            // defaults.
            config.getSpec().acceptConfig(Files.exists(file) ? Toml.parse(file) : Toml.parse(""));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.work.forEach(Runnable::run);

        RegisterClientReloadListenersEvent clientListeners = new RegisterClientReloadListenersEvent();
        modBus.post(clientListeners);
        reload(clientListeners.listeners, new ResourceManager("assets", packs(modRoot, resourcePacks)));

        MinecraftServer minecraftServer = new MinecraftServer();
        minecraftServer.levels.put(Level.OVERWORLD, server);
        ServerLifecycleHooks.currentServer = minecraftServer;
        AddReloadListenerEvent serverListeners = new AddReloadListenerEvent();
        gameBus.post(serverListeners);
        reload(serverListeners.listeners, new ResourceManager("data", packs(modRoot, dataPacks)));

        minecraft.f_91073_ = client;
        minecraft.f_91074_ = player;
        player.id = serverPlayer.id;
        player.uuid = serverPlayer.uuid;
        server.addFreshEntity(serverPlayer);
        client.addFreshEntity(player);
        copies.put(serverPlayer, player);
        // The joining client has the same mods, so it announces the same channels.
        serverPlayer.f_8906_.f_9742_.channels.addAll(NetworkRegistry.CHANNELS.keySet());
        gameBus.post(new OnDatapackSyncEvent(List.of(serverPlayer)));
    }

    /** Registers the mod's {@code @Mod.EventBusSubscriber} classes on their bus, client-side ones included. */
    private void registerSubscribers(Class<?> modClass, String modId, Path modRoot) throws IOException, ClassNotFoundException {
        // Only the mod class's package and below is scanned; FML finds subscribers anywhere in the
        // mod's files.
        Path packageDir = modRoot.resolve(modClass.getPackageName().replace('.', '/'));
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(packageDir)) {
            classFiles = files.filter(f -> f.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classFiles) {
            String name = modRoot.relativize(file).toString().replace('\\', '/').replace('/', '.');
            Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, modClass.getClassLoader());
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(type);
            }
        }
    }

    private static List<Path> packs(Path modRoot, List<Path> extra) {
        List<Path> packs = new ArrayList<>(List.of(modRoot));
        packs.addAll(extra);
        return packs;
    }

    private static void reload(List<SimpleJsonResourceReloadListener> listeners, ResourceManager manager) {
        listeners.forEach(listener -> listener.reload(manager));
    }

    /** Adds an entity to the server level and its copy, under the same id, to the client level. */
    public <T extends Entity> T spawn(BiFunction<EntityType<T>, Level, T> factory, EntityType<T> type,
            double x, double y, double z, boolean loadedFromDisk) {
        T entity = factory.apply(type, server);
        entity.x = x;
        entity.y = y;
        entity.z = z;
        T copy = factory.apply(type, client);
        copy.id = entity.id;
        copy.uuid = entity.uuid;
        copy.syncFrom(entity);
        server.addFreshEntity(entity);
        client.addFreshEntity(copy);
        copies.put(entity, copy);
        // Posted after both adds and only for the server entity; Forge posts it before each level,
        // client too, adds the entity.
        gameBus.post(new EntityJoinLevelEvent(entity, server, loadedFromDisk));
        return entity;
    }

    /** The client's copy of a server entity. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> T client(T entity) {
        return (T) copies.get(entity);
    }

    public void remove(Entity entity) {
        entity.removed = true;
        server.entities.remove(entity.m_19879_());
    }

    /** One game tick: the server's time moves on, the client takes the server's state, then the client ticks. */
    public void tick() {
        // Only client tick events are posted and the server only advances its clocks; Forge also
        // posts server, level and player tick events.
        server.gameTime++;
        server.dayTime++;
        client.syncFrom(server);
        copies.forEach((entity, copy) -> {
            if (entity.removed) {
                copy.removed = true;
                client.entities.remove(copy.m_19879_());
            } else {
                copy.syncFrom(entity);
            }
        });
        gameBus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        gameBus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Draws one client mob as the level renderer does, the pose at its feet relative to the camera. */
    public MultiBufferSource.BufferSource render(LivingEntity entity) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        PoseStack poseStack = new PoseStack();
        poseStack.m_252880_((float) (entity.x - camera.x()), (float) (entity.y - camera.y()), (float) (entity.z - camera.z()));
        gameBus.post(new RenderLivingEvent.Post<>(entity, 0.0F, poseStack, buffers));
        return buffers;
    }

    /** The player leaves the world. */
    public void logout() {
        gameBus.post(new ClientPlayerNetworkEvent.LoggingOut());
        gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        minecraft.f_91073_ = null;
        minecraft.f_91074_ = null;
    }
}
