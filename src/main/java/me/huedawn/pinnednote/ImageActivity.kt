/*
 * Shows one image, decoded whole from a file path passed in the starting intent, and closes itself
 * when Up is pressed.
 */
package me.huedawn.pinnednote

import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.ActivityImageBinding

/**
 * Shows the image file named by the "ImageActivity.images" extra, under a toolbar that leads back.
 */
class ImageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // If the file can't be decoded, decodeFile gives null and the image view stays empty.
        binding.imageView.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("ImageActivity.images")))
    }

    /**
     * This finishes the screen instead of navigating to a parent, so Up returns to whatever screen
     * started this one.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
