/*
 * A mutable 2D float vector: set and add change this instance and return it so calls can be
 * chained, while the static helpers build new vectors and leave their arguments unchanged.
 */
package fenralix.app.drag;

public class Vector2D {
    
    private float x;
    private float y;
    
    public Vector2D(){  }
    public Vector2D(Vector2D copy){
        x = copy.x;
        y = copy.y;
    }
    public Vector2D(float x, float y){
        this.x = x;
        this.y = y;
    }

    public float getX(){ return x; }
    public float getY(){ return y; }

    public float getLength(){
        return (float)Math.sqrt(x*x + y*y);
    }

    public Vector2D set(Vector2D v){
        this.x = v.getX();
        this.y = v.getY();
        return this;
    }
    public Vector2D set(float x, float y){
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2D add(Vector2D v){
        this.x += v.getX();
        this.y += v.getY();
        return this;
    }

    public static Vector2D subtract(Vector2D v1, Vector2D v2){
        return new Vector2D(v1.x-v2.x, v1.y-v2.y);
    }

    public static float getDistance(Vector2D v1, Vector2D v2){
        return subtract(v1, v2).getLength();
    }

    /**
     * The result is the difference of two atan2 angles, so it lies in [-2π, 2π] and is not brought
     * back into (-π, π]; for v1=(0,1) and v2=(1,0) it is 0 - π/2 = -π/2.
     */
    public static float getSignedAngleBetween(Vector2D v1, Vector2D v2){
        v1 = getNormalized(v1);
        v2 = getNormalized(v2);
        double angle = Math.atan2(v2.y, v2.x) - Math.atan2(v1.y, v1.x);
        return (float)angle;
    }

    public static Vector2D getNormalized(Vector2D v){
        float length = v.getLength();
        // A zero vector gives (0,0) instead of dividing by zero, so the angle helper sees
        // atan2(0,0)=0 for it.
        if(length == 0){
            return new Vector2D();
        }
        return new Vector2D(v.x/length, v.y/length);
    }

    @Override
    public String toString(){
        return String.format("(%.4f, %.4f)", x, y);
    }
}
