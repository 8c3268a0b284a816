/*
 * Steps a falling particle: each update takes 20 from life down to 0, adds 10 to the vertical
 * speed and moves by speed times 20/1000, so a speed of 100 moves 2 units.
 */
package unnamed;

public class Particle {
    private float posX;
    private float posY;
    private float velocityX;
    private float velocityY;
    private int life;

    public void update() {
        if (this.life >= 20) {
            this.life -= 20;
        } else {
            this.life = 0;
        }
        this.velocityY += 10.0f;
        this.posX += (this.velocityX * 20.0f) / 1000.0f;
        this.posY += (this.velocityY * 20.0f) / 1000.0f;
    }

    public float getPosX() {
        return this.posX;
    }

    public float getPosY() {
        return this.posY;
    }

    public int getLife() {
        return this.life;
    }
}
