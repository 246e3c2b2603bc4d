/*
 * Builds a fixed image network in the constructor by creating tensors and layers through builders
 * from the inherited nn object. One large tensor is allocated first, and every other tensor is
 * mapped onto a fixed offset range inside it, so that block's layout is the whole memory plan. Six
 * padded 3x3 convolutions, each followed by 2x2 stride-2 pooling, shrink a 4-channel 256x256 input
 * to 4x4, and an unpadded convolution plus a 2x upsampling form the middle. Six
 * upsample-then-convolve stages climb back to 256x256, each reading a double-width buffer whose
 * halves hold the upsampled result and an earlier encoder output. A final reshape targets the
 * 1-channel input_mask tensor.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import memory.Tensor;

import layers.ConvolutionBuilder;
import layers.InputLayerBuilder;
import layers.PoolingBuilder;
import layers.ReshapeBuilder;
import layers.TensorBuilder;
import layers.UpsamplingBuilder;

/**
 * Keep marks the class so that it is not removed when the code is minified.
 */
@Keep
public class NHW_C4_CheckEspresso_UNET_YCbCrA_IRImax_staged_2019_02_11 extends BaseNetwork {

    /**
     * Matches the 256 used as the last two dimensions of input_data and input_mask. Those shapes
     * are literals, so changing this value alone resizes no tensor.
     */
    public int getInputSizeX() {
        return 256;
    }

    /**
     * Same 256 as getInputSizeX. The graph is square at every level (256, 128, 64, 32, 16, 8, 4,
     * 2), so both sides must change together with every shape literal below.
     */
    public int getInputSizeY() {
        return 256;
    }

    /**
     * Constant 1. input_mask, which the final reshape targets, is also built with one channel.
     */
    public int getMaskChannel() {
        return 1;
    }

    /**
     * The argument goes only to the superclass. Each layer then gets its parameters as (offset,
     * count) pairs packed back to back from 0, so inserting or resizing a layer shifts every
     * offset after it.
     */
    public NHW_C4_CheckEspresso_UNET_YCbCrA_IRImax_staged_2019_02_11(String weidghsFile) {
        super(weidghsFile);

        // The first tensor built here is the single backing block that every other tensor below
        // maps a range of.
        TensorBuilder weightsInit = nn.tensorBuilder();
        // 3327488 units must cover the highest range used below: __out_convolution ends at 2803200
        // + 262144 = 3065344.
        weightsInit.setCapacity(3327488);

        Tensor weights = weightsInit.build();

        TensorBuilder data_builder = nn.tensorBuilder();
        // The second dimension is the channel count, as the convolution weight counts confirm. The
        // setMemory size is the product of the shape: 4 * 256 * 256 = 262144.
        data_builder.setShape(1, 4, 256, 256);
        int data_offset = 0;
        // Offset 0 is the start of the block, and input_mask begins exactly where this range ends.
        data_builder.setMemory(weights, data_offset, 262144);
        Tensor input_data = data_builder.build();

        TensorBuilder mask_builder = nn.tensorBuilder();
        mask_builder.setShape(1, 1, 256, 256);
        // 262144 is input_data's offset plus its size, so the two inputs sit side by side; 1 * 256
        // * 256 = 65536.
        int mask_offset = 262144;
        mask_builder.setMemory(weights, mask_offset, 65536);
        Tensor input_mask = mask_builder.build();

        // 1376256 is where __out_upsampling_mem_0_0 ends (327680 + 1048576); 8 * 128 * 128 =
        // 131072. Each pooling stage writes one of these __down_mem tensors at half the previous
        // side length.
        TensorBuilder __down_mem_0_0_builder = nn.tensorBuilder();
        __down_mem_0_0_builder.setShape(1, 8, 128, 128);
        int __down_mem_0_0_offset = 1376256;
        __down_mem_0_0_builder.setMemory(weights, __down_mem_0_0_offset, 131072);
        Tensor __down_mem_0_0 = __down_mem_0_0_builder.build();

        // Starts at 2031616, the end of __up_upsampling_mem_0_0 (1507328 + 524288). Pooled tensors
        // and concat buffers alternate in address order from here down to __down_mem_5_0.
        TensorBuilder __down_mem_1_0_builder = nn.tensorBuilder();
        __down_mem_1_0_builder.setShape(1, 16, 64, 64);
        int __down_mem_1_0_offset = 2031616;
        __down_mem_1_0_builder.setMemory(weights, __down_mem_1_0_offset, 65536);
        Tensor __down_mem_1_0 = __down_mem_1_0_builder.build();

        // 32 * 32 * 32 = 32768. Channels grow 8, 16, 32, 48, 64, 96 down the levels while each
        // side halves.
        TensorBuilder __down_mem_2_0_builder = nn.tensorBuilder();
        __down_mem_2_0_builder.setShape(1, 32, 32, 32);
        int __down_mem_2_0_offset = 2359296;
        __down_mem_2_0_builder.setMemory(weights, __down_mem_2_0_offset, 32768);
        Tensor __down_mem_2_0 = __down_mem_2_0_builder.build();

        TensorBuilder __down_mem_3_0_builder = nn.tensorBuilder();
        __down_mem_3_0_builder.setShape(1, 48, 16, 16);
        int __down_mem_3_0_offset = 2490368;
        __down_mem_3_0_builder.setMemory(weights, __down_mem_3_0_offset, 12288);
        Tensor __down_mem_3_0 = __down_mem_3_0_builder.build();

        // 64 * 8 * 8 = 4096, ending at 2539520, which is where __up_upsampling_mem_4_0 begins.
        TensorBuilder __down_mem_4_0_builder = nn.tensorBuilder();
        __down_mem_4_0_builder.setShape(1, 64, 8, 8);
        int __down_mem_4_0_offset = 2535424;
        __down_mem_4_0_builder.setMemory(weights, __down_mem_4_0_offset, 4096);
        Tensor __down_mem_4_0 = __down_mem_4_0_builder.build();

        // The smallest pooled tensor, 96 channels at 4x4. The middle convolution reads it without
        // padding, which is why __mid_mem_6_0 is 2x2.
        TensorBuilder __down_mem_5_0_builder = nn.tensorBuilder();
        __down_mem_5_0_builder.setShape(1, 96, 4, 4);
        int __down_mem_5_0_offset = 2551808;
        __down_mem_5_0_builder.setMemory(weights, __down_mem_5_0_offset, 1536);
        Tensor __down_mem_5_0 = __down_mem_5_0_builder.build();

        // A 3x3 kernel over 4x4 with no padding gives 4 - 3 + 1 = 2 per side; 128 * 2 * 2 = 512.
        TensorBuilder __mid_mem_6_0_builder = nn.tensorBuilder();
        __mid_mem_6_0_builder.setShape(1, 128, 2, 2);
        int __mid_mem_6_0_offset = 2553344;
        __mid_mem_6_0_builder.setMemory(weights, __mid_mem_6_0_offset, 512);
        Tensor __mid_mem_6_0 = __mid_mem_6_0_builder.build();

        // Upsampling by 2 takes 2x2 back to 4x4 and keeps all 128 channels: 128 * 16 = 2048.
        TensorBuilder __mid_upsampling_mem_0_0_builder = nn.tensorBuilder();
        __mid_upsampling_mem_0_0_builder.setShape(1, 128, 4, 4);
        int __mid_upsampling_mem_0_0_offset = 2553856;
        __mid_upsampling_mem_0_0_builder.setMemory(weights, __mid_upsampling_mem_0_0_offset, 2048);
        Tensor __mid_upsampling_mem_0_0 = __mid_upsampling_mem_0_0_builder.build();

        // Decoder result buffers (__up_mem_*) follow one another from 2555904 upward, past every
        // encoder and concat range, so none of them overlaps a buffer its convolution reads.
        TensorBuilder __up_mem_6_0_builder = nn.tensorBuilder();
        __up_mem_6_0_builder.setShape(1, 96, 4, 4);
        int __up_mem_6_0_offset = 2555904;
        __up_mem_6_0_builder.setMemory(weights, __up_mem_6_0_offset, 1536);
        Tensor __up_mem_6_0 = __up_mem_6_0_builder.build();



        // Level-4 concat buffer: 96 upsampled plus 96 skip channels, 192 * 8 * 8 = 12288, spanning
        // 2539520 to 2551808. conv9 reads all of it as one input.
        TensorBuilder __up_upsampling_mem_4_0_builder = nn.tensorBuilder();
        __up_upsampling_mem_4_0_builder.setShape(1, 192, 8, 8);
        int __up_upsampling_mem_4_0_offset = 2539520;
        __up_upsampling_mem_4_0_builder.setMemory(weights, __up_upsampling_mem_4_0_offset, 12288);
        Tensor __up_upsampling_mem_4_0 = __up_upsampling_mem_4_0_builder.build();


        // The two halves below are channel views into the concatenation buffer above
        TensorBuilder __up_convd_mem_4_1_builder = nn.tensorBuilder();
        // Channels 0-95 (parent channel offset 0) share the parent's start, 2539520, and receive
        // upsampling2's output.
        __up_convd_mem_4_1_builder.setShape(1, 96, 8, 8);
        int __up_convd_mem_4_1_offset = 2539520;
        __up_convd_mem_4_1_builder.setMemory(weights, __up_convd_mem_4_1_offset, 6144);
        __up_convd_mem_4_1_builder.setParent(__up_upsampling_mem_4_0, 0);
        Tensor __up_convd_mem_4_1 = __up_convd_mem_4_1_builder.build();

        TensorBuilder __up_convd_mem_4_0_builder = nn.tensorBuilder();
        __up_convd_mem_4_0_builder.setShape(1, 96, 8, 8);
        // 2539520 + 96 * 64 = 2545664, the parent start plus the first half's size. conv6 writes
        // here, so its output lands inside the concat buffer without a separate concat layer.
        int __up_convd_mem_4_0_offset = 2545664;
        __up_convd_mem_4_0_builder.setMemory(weights, __up_convd_mem_4_0_offset, 6144);
        // Both the memory offset above and channel offset 96 locate this half, so they have to
        // move together if channel counts change.
        __up_convd_mem_4_0_builder.setParent(__up_upsampling_mem_4_0, 96);
        Tensor __up_convd_mem_4_0 = __up_convd_mem_4_0_builder.build();


        TensorBuilder __up_mem_4_0_builder = nn.tensorBuilder();
        __up_mem_4_0_builder.setShape(1, 64, 8, 8);
        // 2557440 = 2555904 + 1536, right after __up_mem_6_0; 64 * 8 * 8 = 4096.
        int __up_mem_4_0_offset = 2557440;
        __up_mem_4_0_builder.setMemory(weights, __up_mem_4_0_offset, 4096);
        Tensor __up_mem_4_0 = __up_mem_4_0_builder.build();

        TensorBuilder __up_upsampling_mem_3_0_builder = nn.tensorBuilder();
        // Level-3 concat: 64 upsampled plus 64 skip channels, 128 * 16 * 16 = 32768 from 2502656.
        __up_upsampling_mem_3_0_builder.setShape(1, 128, 16, 16);
        int __up_upsampling_mem_3_0_offset = 2502656;
        __up_upsampling_mem_3_0_builder.setMemory(weights, __up_upsampling_mem_3_0_offset, 32768);
        Tensor __up_upsampling_mem_3_0 = __up_upsampling_mem_3_0_builder.build();


        // Channels 0-63 share the parent's start and receive upsampling3's output.
        TensorBuilder __up_convd_mem_3_1_builder = nn.tensorBuilder();
        __up_convd_mem_3_1_builder.setShape(1, 64, 16, 16);
        int __up_convd_mem_3_1_offset = 2502656;
        __up_convd_mem_3_1_builder.setMemory(weights, __up_convd_mem_3_1_offset, 16384);
        __up_convd_mem_3_1_builder.setParent(__up_upsampling_mem_3_0, 0);
        Tensor __up_convd_mem_3_1 = __up_convd_mem_3_1_builder.build();

        TensorBuilder __up_convd_mem_3_0_builder = nn.tensorBuilder();
        __up_convd_mem_3_0_builder.setShape(1, 64, 16, 16);
        // 2502656 + 64 * 256 = 2519040. conv5 writes this second half.
        int __up_convd_mem_3_0_offset = 2519040;
        __up_convd_mem_3_0_builder.setMemory(weights, __up_convd_mem_3_0_offset, 16384);
        __up_convd_mem_3_0_builder.setParent(__up_upsampling_mem_3_0, 64);
        Tensor __up_convd_mem_3_0 = __up_convd_mem_3_0_builder.build();


        TensorBuilder __up_mem_3_0_builder = nn.tensorBuilder();
        __up_mem_3_0_builder.setShape(1, 48, 16, 16);
        // 2561536 = 2557440 + 4096; 48 * 16 * 16 = 12288.
        int __up_mem_3_0_offset = 2561536;
        __up_mem_3_0_builder.setMemory(weights, __up_mem_3_0_offset, 12288);
        Tensor __up_mem_3_0 = __up_mem_3_0_builder.build();
        
        TensorBuilder __up_upsampling_mem_2_0_builder = nn.tensorBuilder();
        // Level-2 concat: 48 plus 48 channels at 32x32, 96 * 1024 = 98304.
        __up_upsampling_mem_2_0_builder.setShape(1, 96, 32, 32);
        int __up_upsampling_mem_2_0_offset = 2392064;
        __up_upsampling_mem_2_0_builder.setMemory(weights, __up_upsampling_mem_2_0_offset, 98304);
        Tensor __up_upsampling_mem_2_0 = __up_upsampling_mem_2_0_builder.build();


        // Channels 0-47 share the parent's start and receive upsampling4's output.
        TensorBuilder __up_convd_mem_2_1_builder = nn.tensorBuilder();
        __up_convd_mem_2_1_builder.setShape(1, 48, 32, 32);
        int __up_convd_mem_2_1_offset = 2392064;
        __up_convd_mem_2_1_builder.setMemory(weights, __up_convd_mem_2_1_offset, 49152);
        __up_convd_mem_2_1_builder.setParent(__up_upsampling_mem_2_0, 0);
        Tensor __up_convd_mem_2_1 = __up_convd_mem_2_1_builder.build();

        TensorBuilder __up_convd_mem_2_0_builder = nn.tensorBuilder();
        __up_convd_mem_2_0_builder.setShape(1, 48, 32, 32);
        // 2392064 + 48 * 1024 = 2441216. conv4 fills this half.
        int __up_convd_mem_2_0_offset = 2441216;
        __up_convd_mem_2_0_builder.setMemory(weights, __up_convd_mem_2_0_offset, 49152);
        __up_convd_mem_2_0_builder.setParent(__up_upsampling_mem_2_0, 48);
        Tensor __up_convd_mem_2_0 = __up_convd_mem_2_0_builder.build();


        TensorBuilder __up_mem_2_0_builder = nn.tensorBuilder();
        __up_mem_2_0_builder.setShape(1, 32, 32, 32);
        // 2573824 = 2561536 + 12288; 32 * 32 * 32 = 32768.
        int __up_mem_2_0_offset = 2573824;
        __up_mem_2_0_builder.setMemory(weights, __up_mem_2_0_offset, 32768);
        Tensor __up_mem_2_0 = __up_mem_2_0_builder.build();

        
        TensorBuilder __up_upsampling_mem_1_0_builder = nn.tensorBuilder();
        // Level-1 concat: 32 plus 32 channels at 64x64, 64 * 4096 = 262144.
        __up_upsampling_mem_1_0_builder.setShape(1, 64, 64, 64);
        int __up_upsampling_mem_1_0_offset = 2097152;
        __up_upsampling_mem_1_0_builder.setMemory(weights, __up_upsampling_mem_1_0_offset, 262144);
        Tensor __up_upsampling_mem_1_0 = __up_upsampling_mem_1_0_builder.build();


        // Channels 0-31 share the parent's start and receive upsampling5's output.
        TensorBuilder __up_convd_mem_1_1_builder = nn.tensorBuilder();
        __up_convd_mem_1_1_builder.setShape(1, 32, 64, 64);
        int __up_convd_mem_1_1_offset = 2097152;
        __up_convd_mem_1_1_builder.setMemory(weights, __up_convd_mem_1_1_offset, 131072);
        __up_convd_mem_1_1_builder.setParent(__up_upsampling_mem_1_0, 0);
        Tensor __up_convd_mem_1_1 = __up_convd_mem_1_1_builder.build();

        TensorBuilder __up_convd_mem_1_0_builder = nn.tensorBuilder();
        __up_convd_mem_1_0_builder.setShape(1, 32, 64, 64);
        // 2097152 + 32 * 4096 = 2228224. conv3 fills this half.
        int __up_convd_mem_1_0_offset = 2228224;
        __up_convd_mem_1_0_builder.setMemory(weights, __up_convd_mem_1_0_offset, 131072);
        __up_convd_mem_1_0_builder.setParent(__up_upsampling_mem_1_0, 32);
        Tensor __up_convd_mem_1_0 = __up_convd_mem_1_0_builder.build();


        TensorBuilder __up_mem_1_0_builder = nn.tensorBuilder();
        __up_mem_1_0_builder.setShape(1, 16, 64, 64);
        // 2606592 = 2573824 + 32768; 16 * 64 * 64 = 65536.
        int __up_mem_1_0_offset = 2606592;
        __up_mem_1_0_builder.setMemory(weights, __up_mem_1_0_offset, 65536);
        Tensor __up_mem_1_0 = __up_mem_1_0_builder.build();

        
        TensorBuilder __up_upsampling_mem_0_0_builder = nn.tensorBuilder();
        // Level-0 concat: 16 plus 16 channels at 128x128, 32 * 16384 = 524288.
        __up_upsampling_mem_0_0_builder.setShape(1, 32, 128, 128);
        int __up_upsampling_mem_0_0_offset = 1507328;
        __up_upsampling_mem_0_0_builder.setMemory(weights, __up_upsampling_mem_0_0_offset, 524288);
        Tensor __up_upsampling_mem_0_0 = __up_upsampling_mem_0_0_builder.build();


        // Channels 0-15 share the parent's start and receive upsampling6's output.
        TensorBuilder __up_convd_mem_0_1_builder = nn.tensorBuilder();
        __up_convd_mem_0_1_builder.setShape(1, 16, 128, 128);
        int __up_convd_mem_0_1_offset = 1507328;
        __up_convd_mem_0_1_builder.setMemory(weights, __up_convd_mem_0_1_offset, 262144);
        __up_convd_mem_0_1_builder.setParent(__up_upsampling_mem_0_0, 0);
        Tensor __up_convd_mem_0_1 = __up_convd_mem_0_1_builder.build();

        TensorBuilder __up_convd_mem_0_0_builder = nn.tensorBuilder();
        __up_convd_mem_0_0_builder.setShape(1, 16, 128, 128);
        // 1507328 + 16 * 16384 = 1769472. conv2 fills this half.
        int __up_convd_mem_0_0_offset = 1769472;
        __up_convd_mem_0_0_builder.setMemory(weights, __up_convd_mem_0_0_offset, 262144);
        __up_convd_mem_0_0_builder.setParent(__up_upsampling_mem_0_0, 16);
        Tensor __up_convd_mem_0_0 = __up_convd_mem_0_0_builder.build();


        TensorBuilder __up_mem_0_0_builder = nn.tensorBuilder();
        __up_mem_0_0_builder.setShape(1, 8, 128, 128);
        // 2672128 = 2606592 + 65536; 8 * 128 * 128 = 131072.
        int __up_mem_0_0_offset = 2672128;
        __up_mem_0_0_builder.setMemory(weights, __up_mem_0_0_offset, 131072);
        Tensor __up_mem_0_0 = __up_mem_0_0_builder.build();


        TensorBuilder __out_upsampling_mem_0_0_builder = nn.tensorBuilder();
        // Full-size concat: 8 upsampled plus 8 channels from the first convolution, 16 * 65536 =
        // 1048576, placed at 327680 right after input_mask.
        __out_upsampling_mem_0_0_builder.setShape(1, 16, 256, 256);
        int __out_upsampling_mem_0_0_offset = 327680;
        __out_upsampling_mem_0_0_builder.setMemory(weights, __out_upsampling_mem_0_0_offset, 1048576);
        Tensor __out_upsampling_mem_0_0 = __out_upsampling_mem_0_0_builder.build();


        // Channels 0-7 share the parent's start and receive upsampling7's output.
        TensorBuilder __out_convolution_1_builder = nn.tensorBuilder();
        __out_convolution_1_builder.setShape(1, 8, 256, 256);
        int __out_convolution_1_offset = 327680;
        __out_convolution_1_builder.setMemory(weights, __out_convolution_1_offset, 524288);
        __out_convolution_1_builder.setParent(__out_upsampling_mem_0_0, 0);
        Tensor __out_convolution_1 = __out_convolution_1_builder.build();

        TensorBuilder __out_convolution_0_builder = nn.tensorBuilder();
        __out_convolution_0_builder.setShape(1, 8, 256, 256);
        // 327680 + 8 * 65536 = 851968. The first convolution writes here, so this view is both the
        // first pooling input and the last skip half.
        int __out_convolution_0_offset = 851968;
        __out_convolution_0_builder.setMemory(weights, __out_convolution_0_offset, 524288);
        __out_convolution_0_builder.setParent(__out_upsampling_mem_0_0, 8);
        Tensor __out_convolution_0 = __out_convolution_0_builder.build();


        TensorBuilder __out_convolution_builder = nn.tensorBuilder();
        __out_convolution_builder.setShape(1, 4, 256, 256);
        // Final 4-channel 256x256 result at 2803200 = 2672128 + 131072, the highest range in the
        // block.
        int __out_convolution_offset = 2803200;
        __out_convolution_builder.setMemory(weights, __out_convolution_offset, 262144);
        Tensor __out_convolution = __out_convolution_builder.build();


        // The only input layer: input_data is its input and input_mask its output. The first
        // convolution reads input_data directly, not input_mask.
        InputLayerBuilder concat = nn.inputLayerBuilder();
        concat.setOutput(input_mask);
        concat.setInput(input_data);
        concat.setName("operation_YCbCrA_IRI_UNET_relu_activation_in_YCbCr_layer.float32");
        concat.build();


        // First encoder stage, 4 to 8 channels. Padding 1 on every side with stride 1 keeps
        // 256x256. The 8 * 4 * 3 * 3 = 288 weights start at 0, and the 8 biases follow at 288.
        ConvolutionBuilder conv = nn.convolutionBuilder();
        conv.setInput(input_data);
        conv.setOutput(__out_convolution_0);
        conv.setKernelSize(3, 3);
        conv.setPadding(1, 1, 1, 1);
        conv.setStride(1, 1);
        conv.setWeights(0, 288);
        conv.setBias(288, 8);
        conv.setName("operation_YCbCrA_IRI_UNET_relu_activation_donw_conv_0_M.float32");
        conv.build();

        // A 2x2 window with stride 2 and no padding halves each side, 256 to 128. All six pooling
        // layers use this geometry and mode 1.
        PoolingBuilder _max_pool__down_run_0 = nn.poolingBuilder();
        _max_pool__down_run_0.setInput(__out_convolution_0);
        _max_pool__down_run_0.setOutput(__down_mem_0_0);
        _max_pool__down_run_0.setKernelSize(2, 2);
        _max_pool__down_run_0.setPadding(0, 0, 0, 0);
        _max_pool__down_run_0.setStride(2, 2);
        _max_pool__down_run_0.setMode(1);
        _max_pool__down_run_0.setName("operation_YCbCrA_IRI_UNET_relu_activation_down_relu_0_M.float32");
        _max_pool__down_run_0.build();


        // 16 * 8 * 9 = 1152 weights at 296 = 288 + 8, the end of the previous bias. Every later
        // weight offset is likewise the previous bias offset plus its count.
        ConvolutionBuilder conv2 = nn.convolutionBuilder();
        conv2.setInput(__down_mem_0_0);
        // Writes the second half of the level-0 concat buffer, which is also the next pooling
        // input.
        conv2.setOutput(__up_convd_mem_0_0);
        conv2.setKernelSize(3, 3);
        conv2.setPadding(1, 1, 1, 1);
        conv2.setStride(1, 1);
        conv2.setWeights(296, 1152);
        conv2.setBias(1448, 16);
        conv2.setName("operation_YCbCrA_IRI_UNET_relu_activation_donw_conv_1_M.float32");
        conv2.build();

        PoolingBuilder _max_pool_1_down_run_1 = nn.poolingBuilder();
        _max_pool_1_down_run_1.setInput(__up_convd_mem_0_0);
        _max_pool_1_down_run_1.setOutput(__down_mem_1_0);
        _max_pool_1_down_run_1.setKernelSize(2, 2);
        _max_pool_1_down_run_1.setPadding(0, 0, 0, 0);
        _max_pool_1_down_run_1.setStride(2, 2);
        _max_pool_1_down_run_1.setMode(1);
        _max_pool_1_down_run_1.setName("operation_YCbCrA_IRI_UNET_relu_activation_down_relu_1_M.float32");
        _max_pool_1_down_run_1.build();


        // 32 * 16 * 9 = 4608 weights at 1464 = 1448 + 16.
        ConvolutionBuilder conv3 = nn.convolutionBuilder();
        conv3.setInput(__down_mem_1_0);
        conv3.setOutput(__up_convd_mem_1_0);
        conv3.setKernelSize(3, 3);
        conv3.setPadding(1, 1, 1, 1);
        conv3.setStride(1, 1);
        conv3.setWeights(1464, 4608);
        conv3.setBias(6072, 32);
        conv3.setName("operation_YCbCrA_IRI_UNET_relu_activation_donw_conv_2_M.float32");
        conv3.build();

        PoolingBuilder _max_pool_2_down_run_2 = nn.poolingBuilder();
        _max_pool_2_down_run_2.setInput(__up_convd_mem_1_0);
        _max_pool_2_down_run_2.setOutput(__down_mem_2_0);
        _max_pool_2_down_run_2.setKernelSize(2, 2);
        _max_pool_2_down_run_2.setPadding(0, 0, 0, 0);
        _max_pool_2_down_run_2.setStride(2, 2);
        _max_pool_2_down_run_2.setMode(1);
        _max_pool_2_down_run_2.setName("operation_YCbCrA_IRI_UNET_relu_activation_down_relu_2_M.float32");
        _max_pool_2_down_run_2.build();


        // 48 * 32 * 9 = 13824 weights; bias at 6104 + 13824 = 19928.
        ConvolutionBuilder conv4 = nn.convolutionBuilder();
        conv4.setInput(__down_mem_2_0);
        conv4.setOutput(__up_convd_mem_2_0);
        conv4.setKernelSize(3, 3);
        conv4.setPadding(1, 1, 1, 1);
        conv4.setStride(1, 1);
        conv4.setWeights(6104, 13824);
        conv4.setBias(19928, 48);
        conv4.setName("operation_YCbCrA_IRI_UNET_relu_activation_donw_conv_3_M.float32");
        conv4.build();

        PoolingBuilder _max_pool_3_down_run_3 = nn.poolingBuilder();
        _max_pool_3_down_run_3.setInput(__up_convd_mem_2_0);
        _max_pool_3_down_run_3.setOutput(__down_mem_3_0);
        _max_pool_3_down_run_3.setKernelSize(2, 2);
        _max_pool_3_down_run_3.setPadding(0, 0, 0, 0);
        _max_pool_3_down_run_3.setStride(2, 2);
        _max_pool_3_down_run_3.setMode(1);
        _max_pool_3_down_run_3.setName("operation_YCbCrA_IRI_UNET_relu_activation_down_relu_3_M.float32");
        _max_pool_3_down_run_3.build();


        // 64 * 48 * 9 = 27648 weights, writing into the level-3 concat's second half.
        ConvolutionBuilder conv5 = nn.convolutionBuilder();
        conv5.setInput(__down_mem_3_0);
        conv5.setOutput(__up_convd_mem_3_0);
        conv5.setKernelSize(3, 3);
        conv5.setPadding(1, 1, 1, 1);
        conv5.setStride(1, 1);
        conv5.setWeights(19976, 27648);
        conv5.setBias(47624, 64);
        conv5.setName("operation_YCbCrA_IRI_UNET_relu_activation_donw_conv_4_M.float32");
        conv5.build();

        PoolingBuilder _max_pool_4_down_run_4 = nn.poolingBuilder();
        _max_pool_4_down_run_4.setInput(__up_convd_mem_3_0);
        _max_pool_4_down_run_4.setOutput(__down_mem_4_0);
        _max_pool_4_down_run_4.setKernelSize(2, 2);
        _max_pool_4_down_run_4.setPadding(0, 0, 0, 0);
        _max_pool_4_down_run_4.setStride(2, 2);
        _max_pool_4_down_run_4.setMode(1);
        _max_pool_4_down_run_4.setName("operation_YCbCrA_IRI_UNET_relu_activation_down_relu_4_M.float32");
        _max_pool_4_down_run_4.build();


        // 96 * 64 * 9 = 55296 weights; the output is the second half of the level-4 concat buffer.
        ConvolutionBuilder conv6 = nn.convolutionBuilder();
        conv6.setInput(__down_mem_4_0);
        conv6.setOutput(__up_convd_mem_4_0);
        conv6.setKernelSize(3, 3);
        conv6.setPadding(1, 1, 1, 1);
        conv6.setStride(1, 1);
        conv6.setWeights(47688, 55296);
        conv6.setBias(102984, 96);
        conv6.setName("operation_YCbCrA_IRI_UNET_relu_activation_donw_conv_5_M.float32");
        conv6.build();

        // Last pooling: 8x8 down to 4x4, 96 channels.
        PoolingBuilder _max_pool_5_down_run_5 = nn.poolingBuilder();
        _max_pool_5_down_run_5.setInput(__up_convd_mem_4_0);
        _max_pool_5_down_run_5.setOutput(__down_mem_5_0);
        _max_pool_5_down_run_5.setKernelSize(2, 2);
        _max_pool_5_down_run_5.setPadding(0, 0, 0, 0);
        _max_pool_5_down_run_5.setStride(2, 2);
        _max_pool_5_down_run_5.setMode(1);
        _max_pool_5_down_run_5.setName("operation_YCbCrA_IRI_UNET_relu_activation_down_relu_5_M.float32");
        _max_pool_5_down_run_5.build();


        // Middle convolution: padding 0 shrinks 4x4 to 2x2. It is the first layer to call
        // setActivation(1); conv7 through conv13 all do, while conv through conv6 and conv14 never
        // call it. 128 * 96 * 9 = 110592 weights.
        ConvolutionBuilder conv7 = nn.convolutionBuilder();
        conv7.setInput(__down_mem_5_0);
        conv7.setOutput(__mid_mem_6_0);
        conv7.setKernelSize(3, 3);
        conv7.setPadding(0, 0, 0, 0);
        conv7.setStride(1, 1);
        conv7.setActivation(1);
        conv7.setWeights(103080, 110592);
        conv7.setBias(213672, 128);
        conv7.setName("operation_YCbCrA_IRI_UNET_relu_activation_mid_conv__M_M.float32");
        conv7.build();


        // Doubles 2x2 to 4x4, the side of __down_mem_5_0, with the 128 channels unchanged.
        UpsamplingBuilder upsampling = nn.upsamplingBuilder();
        upsampling.setInput(__mid_mem_6_0);
        upsampling.setOutput(__mid_upsampling_mem_0_0);
        upsampling.setScale(2, 2);
        upsampling.setName("operation_YCbCrA_IRI_UNET_relu_activation_mid_upsampling_.float32");
        upsampling.build();
        
        // Padded, so 4x4 stays 4x4. 96 * 128 * 9 = 110592 weights at 213800 = 213672 + 128.
        ConvolutionBuilder conv8 = nn.convolutionBuilder();
        conv8.setInput(__mid_upsampling_mem_0_0);
        conv8.setOutput(__up_mem_6_0);
        conv8.setKernelSize(3, 3);
        conv8.setPadding(1, 1, 1, 1);
        conv8.setStride(1, 1);
        conv8.setActivation(1);
        conv8.setWeights(213800, 110592);
        conv8.setBias(324392, 96);
        conv8.setName("operation_YCbCrA_IRI_UNET_relu_activation_up_conv_5_M_M.float32");
        conv8.build();

        // Scale 2 takes 4x4 to 8x8 into channels 0-95 of the level-4 concat. conv6 writes channels
        // 96-191, so once both have run, conv9 sees all 192 channels.
        UpsamplingBuilder upsampling2 = nn.upsamplingBuilder();
        upsampling2.setInput(__up_mem_6_0);
        upsampling2.setOutput(__up_convd_mem_4_1);
        upsampling2.setScale(2, 2);
        upsampling2.setName("operation_YCbCrA_IRI_UNET_relu_activation_upsampling_5.float32");
        upsampling2.build();


        // Reads the whole parent buffer, not either half: 64 * 192 * 9 = 110592 weights, giving 64
        // channels at 8x8.
        ConvolutionBuilder conv9 = nn.convolutionBuilder();
        conv9.setInput(__up_upsampling_mem_4_0);
        conv9.setOutput(__up_mem_4_0);
        conv9.setKernelSize(3, 3);
        conv9.setPadding(1, 1, 1, 1);
        conv9.setStride(1, 1);
        conv9.setActivation(1);
        conv9.setWeights(324488, 110592);
        conv9.setBias(435080, 64);
        conv9.setName("operation_YCbCrA_IRI_UNET_relu_activation_up_conv_4_M_M.float32");
        conv9.build();

        // 8x8 to 16x16 into channels 0-63 of level 3; conv5 fills 64-127.
        UpsamplingBuilder upsampling3 = nn.upsamplingBuilder();
        upsampling3.setInput(__up_mem_4_0);
        upsampling3.setOutput(__up_convd_mem_3_1);
        upsampling3.setScale(2, 2);
        upsampling3.setName("operation_YCbCrA_IRI_UNET_relu_activation_upsampling_4.float32");
        upsampling3.build();


        
        // 128 to 48 channels: 48 * 128 * 9 = 55296 weights.
        ConvolutionBuilder conv10 = nn.convolutionBuilder();
        conv10.setInput(__up_upsampling_mem_3_0);
        conv10.setOutput(__up_mem_3_0);
        conv10.setKernelSize(3, 3);
        conv10.setPadding(1, 1, 1, 1);
        conv10.setStride(1, 1);
        conv10.setActivation(1);
        conv10.setWeights(435144, 55296);
        conv10.setBias(490440, 48);
        conv10.setName("operation_YCbCrA_IRI_UNET_relu_activation_up_conv_3_M_M.float32");
        conv10.build();

        // 16x16 to 32x32 into channels 0-47 of level 2; conv4 fills 48-95.
        UpsamplingBuilder upsampling4 = nn.upsamplingBuilder();
        upsampling4.setInput(__up_mem_3_0);
        upsampling4.setOutput(__up_convd_mem_2_1);
        upsampling4.setScale(2, 2);
        upsampling4.setName("operation_YCbCrA_IRI_UNET_relu_activation_upsampling_3.float32");
        upsampling4.build();


        // 96 to 32 channels: 32 * 96 * 9 = 27648 weights.
        ConvolutionBuilder conv11 = nn.convolutionBuilder();
        conv11.setInput(__up_upsampling_mem_2_0);
        conv11.setOutput(__up_mem_2_0);
        conv11.setKernelSize(3, 3);
        conv11.setPadding(1, 1, 1, 1);
        conv11.setStride(1, 1);
        conv11.setActivation(1);
        conv11.setWeights(490488, 27648);
        conv11.setBias(518136, 32);
        conv11.setName("operation_YCbCrA_IRI_UNET_relu_activation_up_conv_2_M_M.float32");
        conv11.build();

        // 32x32 to 64x64 into channels 0-31 of level 1; conv3 fills 32-63.
        UpsamplingBuilder upsampling5 = nn.upsamplingBuilder();
        upsampling5.setInput(__up_mem_2_0);
        upsampling5.setOutput(__up_convd_mem_1_1);
        upsampling5.setScale(2, 2);
        upsampling5.setName("operation_YCbCrA_IRI_UNET_relu_activation_upsampling_2.float32");
        upsampling5.build();


        // 64 to 16 channels: 16 * 64 * 9 = 9216 weights.
        ConvolutionBuilder conv12 = nn.convolutionBuilder();
        conv12.setInput(__up_upsampling_mem_1_0);
        conv12.setOutput(__up_mem_1_0);
        conv12.setKernelSize(3, 3);
        conv12.setPadding(1, 1, 1, 1);
        conv12.setStride(1, 1);
        conv12.setActivation(1);
        conv12.setWeights(518168, 9216);
        conv12.setBias(527384, 16);
        conv12.setName("operation_YCbCrA_IRI_UNET_relu_activation_up_conv_1_M_M.float32");
        conv12.build();

        // 64x64 to 128x128 into channels 0-15 of level 0; conv2 fills 16-31.
        UpsamplingBuilder upsampling6 = nn.upsamplingBuilder();
        upsampling6.setInput(__up_mem_1_0);
        upsampling6.setOutput(__up_convd_mem_0_1);
        upsampling6.setScale(2, 2);
        upsampling6.setName("operation_YCbCrA_IRI_UNET_relu_activation_upsampling_1.float32");
        upsampling6.build();


        // 32 to 8 channels: 8 * 32 * 9 = 2304 weights, then 8 biases at 529704.
        ConvolutionBuilder conv13 = nn.convolutionBuilder();
        conv13.setInput(__up_upsampling_mem_0_0);
        conv13.setOutput(__up_mem_0_0);
        conv13.setKernelSize(3, 3);
        conv13.setPadding(1, 1, 1, 1);
        conv13.setStride(1, 1);
        conv13.setActivation(1);
        conv13.setWeights(527400, 2304);
        conv13.setBias(529704, 8);
        conv13.setName("operation_YCbCrA_IRI_UNET_relu_activation_up_conv_0_M_M.float32");
        conv13.build();

        // Back to 256x256 in channels 0-7 of the full-size concat, beside the first convolution's
        // output in channels 8-15.
        UpsamplingBuilder upsampling7 = nn.upsamplingBuilder();
        upsampling7.setInput(__up_mem_0_0);
        upsampling7.setOutput(__out_convolution_1);
        upsampling7.setScale(2, 2);
        upsampling7.setName("operation_YCbCrA_IRI_UNET_relu_activation_upsampling_0.float32");
        upsampling7.build();


        // 16 to 4 channels at full size, 4 * 16 * 9 = 576 weights. Its bias ends at 530288 + 4 =
        // 530292, the parameter span read across all fourteen convolutions.
        ConvolutionBuilder conv14 = nn.convolutionBuilder();
        conv14.setInput(__out_upsampling_mem_0_0);
        conv14.setOutput(__out_convolution);
        conv14.setKernelSize(3, 3);
        conv14.setPadding(1, 1, 1, 1);
        conv14.setStride(1, 1);
        conv14.setWeights(529712, 576);
        conv14.setBias(530288, 4);
        conv14.setName("operation_YCbCrA_IRI_UNET_relu_activation_out_convolution.float32");
        conv14.build();

        // Reads the 4-channel result, with input_mask and 1 as the output arguments. input_mask is
        // the 1-channel range at 262144 that the input layer also uses as its output.
        ReshapeBuilder net_reshape = nn.reshapeBuilder();
        net_reshape.setInput(__out_convolution);
        net_reshape.setOutput(input_mask, 1);
        net_reshape.setName("operation_YCbCrA_IRI_UNET_relu_activation_reshape_M.float32");
        net_reshape.build();
    }
}
