package com.cybeto;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Scene2D actor drawn with one texture region. An actor with a Box2D body follows that body.
 */
final class BodyActor extends Actor {

    /**Box2D body the actor follows, null for actors without one*/
    Body body;

    /**False for the hero between rounds and for food left over from a finished round*/
    boolean active = true;

    /**Whether this food is the kind the ready prompt asked for*/
    boolean correct;

    /**Image drawn over the actor's bounds, null for invisible actors*/
    TextureRegion region;

    BodyActor(String name){
        super();
        setName(name);
    }

    BodyActor(String name, float x, float y, TextureRegion region){
        this(name);
        this.region = region;
        setBounds(x, y, region.getRegionWidth(), region.getRegionHeight());
        // Bodies turn and buttons pop in around the actor's centre.
        setOrigin(getWidth() * .5f, getHeight() * .5f);
    }

    final void setAlpha(float alpha){
        getColor().a = alpha;
    }

    @Override
    public final void act(float delta) {
        super.act(delta);

        if(body != null){
            // 32 pixels a Box2D metre; the body's position is the actor's centre.
            setPosition(body.getPosition().x * 32 - getWidth() * .5f, body.getPosition().y * 32 - getHeight() * .5f);
            setRotation(body.getAngle() * MathUtils.radiansToDegrees);
        }
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        if(region != null){
            batch.setColor(1, 1, 1, getColor().a * parentAlpha);
            batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        }
    }
}
