package com.cybeto;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Builds a screen's actors, and their Box2D bodies, from the entries of its .hmp file. Each key of
 * the file names an array of entries: "name" (the key when missing), "image", "x" and "y" of the
 * lower left corner in pixels, "width" and "height" for entries without an image, and for a body
 * "body" (StaticBody, KinematicBody or DynamicBody) and, for a box fixture, "box", "sensor" and
 * "density".
 */
final class SceneLoader {

    /**Reused for every body, since Box2D copies it*/
    private static BodyDef bodyDef;

    /**Reused for every fixture, since Box2D copies it*/
    private static FixtureDef fixtureDef;

    static void init(){
        bodyDef = new BodyDef();
        fixtureDef = new FixtureDef();
    }

    /**Makes an actor for each entry under name, adds them to parent and returns them*/
    static Array<BodyActor> load(String name, JsonValue json, Group parent){

        Array<BodyActor> actors = new Array<BodyActor>();

        for(JsonValue entry = json.get(name).child; entry != null; entry = entry.next){

            String actorName = entry.getString("name", name);
            float x = entry.getFloat("x", 0);
            float y = entry.getFloat("y", 0);
            BodyActor actor;

            if(entry.has("image")){
                actor = new BodyActor(actorName, x, y, new TextureRegion(MainGame.assets.get(entry.getString("image"), Texture.class)));
            }
            else{
                actor = new BodyActor(actorName);
                actor.setBounds(x, y, entry.getFloat("width", 0), entry.getFloat("height", 0));
            }

            if(entry.has("body")){
                bodyDef.type = BodyDef.BodyType.valueOf(entry.getString("body"));
                // 32 pixels a Box2D metre; the body sits at the actor's centre.
                bodyDef.position.set((x + actor.getWidth() * .5f) / 32, (y + actor.getHeight() * .5f) / 32);
                actor.body = MainGame.world.createBody(bodyDef);
                actor.body.setUserData(actor);

                if(entry.getBoolean("box", false)){
                    PolygonShape shape = new PolygonShape();
                    shape.setAsBox(actor.getWidth() / 64, actor.getHeight() / 64);
                    fixtureDef.shape = shape;
                    fixtureDef.isSensor = entry.getBoolean("sensor", false);
                    fixtureDef.density = entry.getFloat("density", 0);
                    actor.body.createFixture(fixtureDef);
                    shape.dispose();
                }
            }

            if(actorName.startsWith("btn")){
                actor.addListener(MainGame.touchListener);
            }

            parent.addActor(actor);
            actors.add(actor);
        }

        return actors;
    }

    /**Returns parent's children with the given name*/
    static Array<BodyActor> load(String name, Group parent){

        Array<BodyActor> actors = new Array<BodyActor>();

        for(Actor actor : parent.getChildren()){
            if(name.equals(actor.getName())){
                actors.add((BodyActor) actor);
            }
        }

        return actors;
    }

    /**Returns a new hidden group, added to parent, of the actors of the entries under name*/
    static Group loadGroup(String name, JsonValue json, Group parent){

        Group group = new Group();
        group.setName(name);
        group.setVisible(false);
        parent.addActor(group);

        load(name, json, group);

        return group;
    }
}
